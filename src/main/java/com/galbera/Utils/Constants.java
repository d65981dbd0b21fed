/*
 * Holds shared compile-time constants for the app: string keys, labels and message texts, plus int
 * codes and a paging size of 20. None of these members has behaviour or state; other classes just
 * read them. Because each one is a static final primitive or String with a constant value, Java
 * copies its value into every class that uses it at compile time, so a change here only takes
 * effect in classes that are compiled again. The int values in this class all differ from one
 * another.
 */
package com.galbera.Utils;

public class Constants {

    /**
     * An int code used with startActivityForResult or ActivityCompat.requestPermissions must fit
     * in the lower 16 bits, which every int value in this class does; keep any new code inside
     * that range and different from the existing ones.
     */
    public final static int MEETING = 1500;
    public final static String VENDOR_social_reg = "social_reg";


    public final static int INTENTGALLERY = 1100;
    public final static int INTENTCAMERA = 1000;
    public final static String ADDRESS = "address";
    public final static String EMAIL = "email";
    public final static String FULL_NAME = "fullName";
    public final static String LATTIUDE = "lattitude";
    public final static String LONGITUDE = "longitude";
    public final static String CONTACT_NO = "contactno";
    public final static String USER_ID = "userId ";
    public final static String USER_NAME = "userName";
    public final static String USER_TYPE = "userType";
    public final static String IS_SOCIAL = "is_social";
    public static final String TYPE_USER = "user";
    public static final String TYPE_VENDOR ="vendor";

    public final static String PROFILE_IMAGE = "profileImage";
    public final static String REM_PASS = "rempass";
    public final static String REM_EMAIL = "rememail";
    public final static String REM_PASS_V = "rempass_v";
    public final static String REM_EMAIL_V = "rememail_v";
    public final static String DATA_POST = "post_data";
    public final static String DATA_USER = "post_user";
    public final static String DATA_IMAGE="IMAGE_data";

    public final static String CATEGORY = "category";
    public final static String  CATEGORY_NAME = "category_name";
    public final static String  PRICE = "price";
    public final static int SELECT_FILE = 234;
    public final static int REQUEST_CAMERA=111;
    public final static String TEMP_IMAGE_NAME="tempImage.jpg";
    public static final String SHOW_ONLY ="show_only";

    public static final String INTENT_TYPE = "type_intent";

    public final static String  AUTHTOKEN = "authToken";


    public final static String CHAT_USERS = "users";
    public final static String CHAT_ROOM = "chat_rooms";
    public final static String CHAT_ONLINE = "online_users";
    public final static String CHAT_HISTORY= "chat_history";
    public final static String INTENT_MESSAGE = "message";
    public static final String INTENT_MSG_DETAIL = "details_msg";

    /**
     * Held as a String, not an int, so compare it with equals against other string ids rather than
     * by numeric value.
     */
    public final static String  ADMIN_CHAT_ID = "1";
    public final static String  LIST= "list";

    public final static String  CURRENCY_SYMBOL= "currency_symbol";
    public final static String  CURRENCY_CODE= "currency_code";
    public final static String  IMAGE_FOLDER = "Images";
    public final static String  THUMBIMAGE = "thumbimage";
    public static final String INTENT_REF_ID ="ref_id" ;
    public static final String EMAIL_APPEND = "@galbera.com";
    public static final String N_TYPE_REVIEW = "user_review";
    public static final String nolist_notification = "No notification available";
    public  static final String CHAT_ID ="chat_id";
    public static final String N_ADMIN ="admin_messages";
    public static final String N_TYPE_CHAT ="chat";
    public static final String N_TYPE_DOING ="post_doing";
    public static final String N_TYPE_CREATED ="post_create";
    public static final String CHAT_BLOCK ="block";
    public static final String VENDOR_REGISTRAION = "User registration successfully done";
    /**
     * A plain count with the value 20; nothing in this class says how it is applied.
     */
    public static final int Limit = 20;
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE= 102;
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 103;
    public static final int INTENTREQUESTCAMERA = 1200;
    public static final int INTENTREQUESTREAD = 1300;
    public static final int INTENTREQUESTWRITE= 1400;
    public static final int MY_PERMISSIONS_REQUEST_INTERNET = 104;
    public static final int INTENTREQUESTNET = 1600;
    public static final int REQUEST_CHECK_SETTINGS_GPS=96;
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 105;
    public static final int REQUEST_PICTURE = 124;
}
