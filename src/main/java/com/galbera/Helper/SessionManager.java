/*
 * Stores the signed-in account in the private Galbera_app SharedPreferences file and reads it
 * back. The User and Vendor createSession overloads write the same profile keys, so whichever logs
 * in last overwrites the other. The remember variants also store credentials under separate user
 * and vendor keys and set a shared logged-in flag. getUser rebuilds a User from those keys, and
 * logout clears only that flag before opening Type_Selection.
 */
package com.galbera.Helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.galbera.Models.User;
import com.galbera.Models.Vendor;
import com.galbera.Type_Selection;

public class SessionManager {

    SharedPreferences mypref;
    SharedPreferences.Editor editor;
    SessionManager sessionManager;
    Context _context;

    private static final String Pref_Name = "Galbera_app";
    private static final String loggedin = "islogged";
    private static final String _Remember = "_Remember";
    private static final String _RememberV = "_RememberV";

    public SessionManager(Context context) {
        this._context = context;
        mypref = _context.getSharedPreferences(Pref_Name, Context.MODE_PRIVATE);
        // One editor is kept for the object's whole life, and each write method adds entries to it
        // and then commits.
        editor = mypref.edit();
        editor.apply();
    }

    public boolean createSession(User user, boolean remember, String email, String pass) {
        createSession(user);
        // No credentials are stored for social logins. An empty password is not written, so any
        // earlier saved password stays. pass must be non-null when remember is set for a
        // non-social user.
        if (remember && !user.isSocial) {
            editor.putString("rememail", email);
            if (!pass.equals("")) {
                editor.putString("rempass", pass);
            }
        }
        // Only the remember variants set this flag. The one-argument overload writes the profile
        // without marking the session as logged in.
        editor.putBoolean(loggedin, true);
        editor.putBoolean(_Remember, remember);
        // commit writes synchronously, but its result is ignored, so the method returns true
        // either way.
        editor.commit();
        return true;
    }

    public boolean createSession(User user) {
        // A latitude of exactly "0" is treated as no location, so the address is blanked. This
        // also changes the User object passed in.
        user.address = user.latitude.equals("0") ? "" : user.address;
        // This key ends with a space, and getUser reads the same spelling, so the two must change
        // together. Every field trimmed here must be non-null.
        editor.putString("userId ", user.id.trim());
        editor.putString("userName", user.userName.trim());
        editor.putString("fullName", user.fullName.trim());
        editor.putString("email", user.email.trim());
        editor.putString("profileImage", user.image.trim());
        editor.putString("thumbimage", user.thumbImage.trim());
        editor.putString("authToken", user.authToken.trim());
        editor.putString("contactno", user.contactNumber.trim());
        editor.putString("address", user.address.trim());
        // Latitude and longitude are stored untrimmed, and the latitude key is spelled
        // "lattitude".
        editor.putString("lattitude", user.latitude);
        editor.putString("longitude", user.longitude);
        editor.putString("userType", user.userType.trim());
        editor.putString("price", user.price.trim());
        editor.putString("category", user.category.trim());
        editor.putString("currency_code", user.currency_code.trim());
        editor.putString("currency_symbol", user.currency_symbol.trim());
        editor.putString("category_name", user.category_name.trim());
        editor.putBoolean("is_social", user.isSocial);
        editor.commit();
        return true;
    }

    public boolean createSession(Vendor vendor, boolean remember, String email, String pass) {
        createSession(vendor);
        if (remember && !vendor.isSocial) {
            editor.putString("rememail_v", email);
            if (!pass.equals("")) {
                editor.putString("rempass_v", pass);
            }
        }
        editor.putBoolean(loggedin, true);
        // The vendor's remember choice has its own flag, but the logged-in flag is shared with
        // users.
        editor.putBoolean(_RememberV, remember);
        editor.commit();
        return true;
    }

    public boolean createSession(Vendor vendor) {
        // The keys match the User overload, so getUser later reads a vendor session back as a
        // User.
        vendor.address = vendor.latitude.equals("0") ? "" : vendor.address;
        editor.putString("userId ", vendor.id.trim());
        editor.putString("userName", vendor.userName.trim());
        editor.putString("fullName", vendor.fullName.trim());
        editor.putString("email", vendor.email.trim());
        editor.putString("profileImage", vendor.image.trim());
        editor.putString("thumbimage", vendor.thumbImage.trim());
        editor.putString("authToken", vendor.authToken.trim());
        editor.putString("contactno", vendor.contactNumber.trim());
        editor.putString("address", vendor.address.trim());
        editor.putString("lattitude", vendor.latitude);
        editor.putString("longitude", vendor.longitude);
        editor.putString("userType", vendor.userType.trim());
        editor.putString("price", vendor.price.trim());
        editor.putString("category", vendor.category.trim());
        editor.putString("currency_code", vendor.currency_code.trim());
        editor.putString("currency_symbol", vendor.currency_symbol.trim());
        editor.putString("category_name", vendor.category_name.trim());
        editor.putBoolean("is_social", vendor.isSocial);
        editor.commit();
        return true;
    }

    /**
     * Missing keys default to empty strings and false, so before any session this returns an
     * all-empty User.
     */
    public User getUser() {
        User user = new User();
        user.id = mypref.getString("userId ", "");
        user.authToken = mypref.getString("authToken", "");
        user.fullName = mypref.getString("fullName", "");
        user.userName = mypref.getString("userName", "");
        user.image = mypref.getString("profileImage", "");
        user.thumbImage = mypref.getString("thumbimage", "");
        user.contactNumber = mypref.getString("contactno", "");
        user.address = mypref.getString("address", "");
        user.latitude = mypref.getString("lattitude", "");
        user.longitude = mypref.getString("longitude", "");
        user.email = mypref.getString("email", "");
        user.userType = mypref.getString("userType", "");
        user.price = mypref.getString("price", "");
        user.category = mypref.getString("category", "");
        user.category_name = mypref.getString("category_name", "");
        user.currency_code = mypref.getString("currency_code", "");
        user.currency_symbol = mypref.getString("currency_symbol", "");
        user.isSocial = mypref.getBoolean("is_social", false);
        return user;
    }


    public boolean isLoggedIn() {
        return mypref.getBoolean(loggedin, false);
    }

    public boolean isRember() {
        return mypref.getBoolean(_Remember, false);
    }

    public boolean isRember_Vendor() {
        return mypref.getBoolean(_RememberV, false);
    }

    /**
     * Returns {email, password}, with "" for either one that was never saved.
     */
    public String[] getRemberd() {
        return new String[]{mypref.getString("rememail", ""), mypref.getString("rempass", "")};
    }

    public String[] getRemberd_Vendor() {
        return new String[]{mypref.getString("rememail_v", ""), mypref.getString("rempass_v", "")};
    }

    /**
     * Profile data and remembered credentials stay stored; only the flag is cleared. finish closes
     * the calling screen after the new one has been started.
     */
    public void logout(Activity activity) {
        editor.putBoolean(loggedin, false);
        editor.commit();
        activity.startActivity(new Intent(activity, Type_Selection.class));
        activity.finish();
    }
}
