/*
 * Tag strings used to label requests added to the app's request queue.
 */
package zennotec.app.com.gps.Utils;

public class Constant {
    public static final String JSON_Array ="json_array_req";
    public static final String JSON_Object ="json_obj_req";
    public static final String String_text ="string_req";
}
