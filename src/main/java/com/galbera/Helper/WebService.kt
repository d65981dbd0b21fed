/*
 * Collects the backend endpoint addresses as compile-time string constants, each made by appending
 * a path to Base. Some end in an open query parameter, so callers append the value straight after
 * the equals sign.
 */
package com.galbera.Helper

class WebService {

    companion object {

        /**
         * Base ends with a slash, so each path below starts without one; changing it changes every
         * constant here.
         */
        const val Base ="https://app-backend.example/"

        const val Registration = Base + "service/registration_v2"

        const val Login=Base + "service/login"

        const val Get_Category =Base+ "service/getEventData"

        /**
         * Points to a PDF document rather than a service call.
         */
        const val T_and_C=Base+ "uploads/content/app_terms_and_conditions.pdf"

        const val About_Us= Base+"service/aboutUs"

        const val Inspiration_List= Base+"service/inspirations"

        /**
         * The user id goes straight after the equals sign, so id 42 gives
         * service/user/getUserReviews/?user_id=42.
         */
        const val Review_List= Base+"service/user/getUserReviews/?user_id="

        const val Create_Post= Base+"service/post/createPost"

        /**
         * The vendor user type is fixed in the query, so only the category id is appended after
         * category_id=.
         */
        const val getVenodrs= Base+"service/user/getUserList_v2/?user_type=vendor&category_id="

        const val myevent_list= Base+"service/post/getMyPostList"

        const val getPosts= Base+"service/post/getPostList"

        const val post_Details= Base+"service/post/getPostDetail?post_id="

        const val logout=Base+"service/user/logout"

        const val get_notification= Base+"service/user/getUserNotificationList"

        const val getIntrested=Base+"service/post/getDoingUserList?post_id="

        const val getUser =Base+"service/user/getUser?user_id="

        const val add_Review= Base+"service/user/addReview"

        const val reset_pass= Base+"service/user/resetPassword"

        const val ProfileUpdate= Base+"service/user/profileUpdate"

        const val get_Albums= Base+"service/user/getAlbumList?user_id="

        /**
         * Ends with a slash, as do the update-album and doing-event addresses, while most others
         * do not.
         */
        const val add_album= Base+"service/user/addAlbum/"

        const val delete_review= Base+"service/user/deleteReview"

        const val change_pass= Base+"service/user/changePassword"

        const val delete_album= Base+"service/user/deleteAlbum"

        const val update_album= Base+"service/user/updateAlbum/"

        const val add_album_image= Base+"service/user/addAlbumImage"

        const val delete_album_images= Base+"service/user/deleteAlbumImage"

        const val updatepost=  Base+"service/post/updatePost"

        const val delete_post=  Base+"service/post/deletePost"

        const val iam_doing=  Base+"service/post/doingEvent/"
    }
}
