/*
 * Serializable user profile whose fields start as empty strings or false, so the trims and
 * comparisons in SessionManager meet no nulls unless a caller assigns one.
 */
package com.galbera.Models;

import java.io.Serializable;

public class User implements Serializable {

    public String id = "";
    public String userName = "";
    public String fullName = "";
    public String email = "";
    public String userType = "";
    public String countryCode = "";
    public String contactNumber = "";
    public String authToken = "";
    public String status = "";
    public String image = "";
    public String thumbImage = "";
    public String address = "";
    public String latitude = "";
    public String longitude = "";
    public String category = "";
    public String price = "";
    public String currency_code = "";
    public String currency_symbol = "";
    public String category_name = "";
    /**
     * countryCode, status and firebaseId are not among the keys SessionManager saves.
     */
    public String firebaseId = "";
    /**
     * This is a boxed Boolean, so if null were assigned, unboxing it in createSession would throw.
     */
    public Boolean isSocial = false;

}
