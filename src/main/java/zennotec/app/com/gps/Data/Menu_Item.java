/*
 * One drawer entry; invisiblechilds holds children spliced in on expand.
 */
package zennotec.app.com.gps.Data;

import java.util.ArrayList;

public class Menu_Item {
    public int action;
    public String Heading;
    public int type;
    public ArrayList<Menu_Item> invisiblechilds;
    public int report_index;
}
