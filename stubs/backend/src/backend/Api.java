// Stand-in for the app's REST backend: every service/… endpoint that WebService names, with its
// state in memory and the JSON keys the app's screens read. Refused input is answered 200 with
// {"status":"fail","message":…}, as the screens expect.
package backend;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class Api {
    record Result(int code, Object body) {}

    /** A refusal; the upload screen reads its message as a JSON array. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final boolean asArray;
        Fail(String message) { this(message, false); }
        Fail(String message, boolean asArray) { super(message); this.asArray = asArray; }
    }

    interface Handler { Map<String, Object> run(Main.Req r); }

    static final class User {
        String id, userName = "", fullName = "", email = "", password = "", userType = "", countryCode = "",
            contactNumber = "", image = "", address = "", latitude = "", longitude = "", category = "", price = "",
            currency_code = "", currency_symbol = "", description = "", socialId = "", socialType = "",
            deviceType = "", deviceToken = "";
        long created = System.currentTimeMillis(), updated = created;
    }
    static final class Category { String id, name, image; }
    static final class EventType { String id, event_name; }
    static final class Inspiration { String blogId, title, description, createdOn, image; }
    static final class Seed { List<User> users; List<Category> categories; List<EventType> event_types; String about_us; List<Inspiration> inspirations; }
    static final class Post {
        String id, author, category, eventType, guests, date, time, contact, budgetFrom, budgetTo, address, latitude,
            longitude, description, currencyCode, currencySymbol;
        long created;
        final List<String> doing = new ArrayList<>();
    }
    static final class Review { String id, by, forId, rating, text; long created; }
    static final class Image { String id, file, sha; }
    static final class Album { String id, owner, title = "", description = ""; long created, updated; final List<Image> images = new ArrayList<>(); }
    static final class Note { String id, to, by, type, title, body, ref; long created; }

    final String base;
    final Path uploads;
    final Seed seed;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, Post> posts = new LinkedHashMap<>();
    final Map<String, Review> reviews = new LinkedHashMap<>();
    final Map<String, Album> albums = new LinkedHashMap<>();
    final List<Note> notes = new ArrayList<>();
    final Map<String, Integer> lastId = new HashMap<>();
    final Map<String, Handler> routes = new HashMap<>();

    Api(String base, Path data, Path uploads) throws IOException {
        this.base = base;
        this.uploads = uploads;
        try (Reader in = Files.newBufferedReader(data.resolve("seed.json"))) { seed = Main.GSON.fromJson(in, Seed.class); }
        for (User u : seed.users) {
            users.put(u.id, u);
            lastId.merge("user", Integer.parseInt(u.id), Math::max);
        }
        routes.put("service/registration_v2", this::register);
        routes.put("service/login", this::login);
        routes.put("service/getEventData", r -> ok("category", seed.categories.stream().map(this::categoryJson).toList(),
            "event_type", seed.event_types));
        routes.put("service/aboutUs", r -> ok("about_us", seed.about_us));
        routes.put("service/inspirations", r -> ok("inspirations", page(seed.inspirations.stream().map(this::inspirationJson), r)));
        routes.put("service/user/resetPassword", this::resetPassword);
        routes.put("service/user/changePassword", this::changePassword);
        routes.put("service/user/getUser", this::getUser);
        routes.put("service/user/profileUpdate", this::profileUpdate);
        routes.put("service/user/logout", this::logout);
        routes.put("service/user/getUserList_v2", this::vendorsOfCategory);
        routes.put("service/user/getUserNotificationList", this::notifications);
        routes.put("service/user/addReview", this::addReview);
        routes.put("service/user/getUserReviews", this::reviewsOf);
        routes.put("service/user/deleteReview", this::deleteReview);
        routes.put("service/user/getAlbumList", this::albumsOf);
        routes.put("service/user/addAlbum", this::saveAlbum);
        routes.put("service/user/updateAlbum", this::saveAlbum);
        routes.put("service/user/deleteAlbum", this::deleteAlbum);
        routes.put("service/user/addAlbumImage", this::addAlbumImage);
        routes.put("service/user/deleteAlbumImage", this::deleteAlbumImage);
        routes.put("service/post/createPost", this::createPost);
        routes.put("service/post/getPostList", this::postList);
        routes.put("service/post/getMyPostList", this::doingList);
        routes.put("service/post/getPostDetail", this::postDetail);
        routes.put("service/post/updatePost", this::updatePost);
        routes.put("service/post/deletePost", this::deletePost);
        routes.put("service/post/doingEvent", this::doingEvent);
        routes.put("service/post/getDoingUserList", this::doingUsers);
    }

    synchronized Result handle(String path, Main.Req r) {
        Handler h = routes.get(path);
        if (h == null) return new Result(404, failBody("Unknown endpoint " + path, false));
        try {
            return new Result(200, h.run(r));
        } catch (Fail f) {
            return new Result(200, failBody(f.getMessage(), f.asArray));
        }
    }

    // ---- accounts ----

    Map<String, Object> login(Main.Req r) {
        String email = need(r, "email"), password = need(r, "password"), type = need(r, "userType");
        User u = byEmail(email);
        if (u == null) throw new Fail("This email is not registered");
        if (!u.password.equals(password)) throw new Fail("Incorrect password");
        if (!u.userType.equals(type)) throw new Fail("This email is registered as a " + u.userType + " account");
        device(u, r);
        return session(u, "Login successfully", null);
    }

    /**
     * Sign-up and social registration. An existing account is logged in when the request is social
     * (socialId) or when it is a vendor's password login that only adds the missing category. A vendor
     * still without a category gets messageCode "social_reg" (the app then asks for one).
     */
    Map<String, Object> register(Main.Req r) {
        String email = need(r, "email"), type = need(r, "userType");
        String socialId = opt(r, "socialId"), password = opt(r, "password"), cat = opt(r, "category");
        if (!type.equals("user") && !type.equals("vendor")) throw new Fail("userType must be user or vendor");
        if (!cat.isEmpty() && category(cat) == null) throw new Fail("Invalid category");
        User u = byEmail(email);
        if (u != null) {
            if (!u.userType.equals(type)) throw new Fail("This email is registered as a " + u.userType + " account");
            boolean addsCategory = !password.isEmpty() && u.password.equals(password) && u.category.isEmpty() && !cat.isEmpty();
            if (socialId.isEmpty() && !addsCategory) throw new Fail("This email is already registered");
            if (u.socialId.isEmpty() && !socialId.isEmpty()) { u.socialId = socialId; u.socialType = opt(r, "socialType"); }
            if (type.equals("vendor") && u.category.isEmpty()) u.category = cat;
            u.updated = System.currentTimeMillis();
            device(u, r);
            return session(u, "Login successfully", type.equals("vendor") && u.category.isEmpty() ? "social_reg" : null);
        }
        if (socialId.isEmpty() && password.isEmpty()) throw new Fail("password is required");
        String fullName = need(r, "fullName");
        if (type.equals("vendor") && socialId.isEmpty() && cat.isEmpty()) throw new Fail("category is required");
        u = new User();
        u.id = nextId("user");
        u.email = email.toLowerCase();
        u.userType = type;
        u.password = password;
        u.fullName = fullName;
        u.userName = opt(r, "userName").isEmpty() ? fullName : opt(r, "userName");
        u.category = type.equals("vendor") ? cat : "";
        u.socialId = socialId;
        u.socialType = opt(r, "socialType");
        setProfile(u, r);
        if (u.image.isEmpty() && opt(r, "image").startsWith("http")) u.image = opt(r, "image");
        users.put(u.id, u);
        device(u, r);
        return session(u, "User registration successfully done", type.equals("vendor") && u.category.isEmpty() ? "social_reg" : null);
    }

    /** The password stays until the mailed link is used; the mail itself is this log line. */
    Map<String, Object> resetPassword(Main.Req r) {
        String email = need(r, "email");
        if (byEmail(email) == null) throw new Fail("This email is not registered");
        System.out.println("reset-password mail to " + email);
        return ok("message", "A link to reset your password has been sent to " + email);
    }

    Map<String, Object> changePassword(Main.Req r) {
        User u = me(r);
        String old = need(r, "old_password", "oldPassword"), fresh = need(r, "new_password", "newPassword");
        if (!u.password.equals(old)) throw new Fail("Old password is incorrect");
        u.password = fresh;
        u.updated = System.currentTimeMillis();
        return ok("message", "Password changed successfully");
    }

    Map<String, Object> getUser(Main.Req r) {
        User me = me(r);
        User u = users.get(need(r, "user_id"));
        if (u == null) throw new Fail("User not found");
        return ok("message", "", "userDetail", userJson(u, u == me ? r.authToken : ""));
    }

    Map<String, Object> profileUpdate(Main.Req r) {
        User u = me(r);
        if (r.p("fullName") != null) u.fullName = need(r, "fullName");
        if (r.p("userName") != null) u.userName = need(r, "userName");
        String cat = r.p("category");
        if (cat != null && u.userType.equals("vendor")) {
            if (category(cat) == null) throw new Fail("Invalid category");
            u.category = cat;
        }
        setProfile(u, r);
        u.updated = System.currentTimeMillis();
        return ok("message", "Profile updated successfully", "userDetail", userJson(u, r.authToken));
    }

    Map<String, Object> logout(Main.Req r) {
        String id = r.authToken == null ? null : tokens.remove(r.authToken);
        if (id != null && !tokens.containsValue(id)) users.get(id).deviceToken = "";
        return ok("message", "Logout successfully");
    }

    Map<String, Object> vendorsOfCategory(Main.Req r) {
        me(r);
        String type = opt(r, "user_type").isEmpty() ? "vendor" : opt(r, "user_type"), cat = opt(r, "category_id");
        return ok("userList", page(users.values().stream()
            .filter(u -> u.userType.equals(type) && (cat.isEmpty() || u.category.equals(cat))).map(u -> userJson(u, "")), r));
    }

    Map<String, Object> notifications(Main.Req r) {
        User me = me(r);
        return ok("notificationDetails", page(notes.stream().filter(n -> n.to.equals(me.id))
            .sorted(Comparator.comparingLong((Note n) -> n.created).reversed()).map(this::noteJson), r));
    }

    // ---- reviews ----

    Map<String, Object> addReview(Main.Req r) {
        User me = me(r);
        User vendor = users.get(need(r, "review_for"));
        String rating = need(r, "rating"), text = need(r, "review_description");
        if (vendor == null || !vendor.userType.equals("vendor")) throw new Fail("Vendor not found");
        if (vendor == me) throw new Fail("You can not review yourself");
        int stars = toInt(rating, 0);
        if (stars < 1 || stars > 5) throw new Fail("rating must be from 1 to 5");
        Review rv = new Review();
        rv.id = nextId("review");
        rv.by = me.id;
        rv.forId = vendor.id;
        rv.rating = String.valueOf(stars);
        rv.text = text;
        rv.created = System.currentTimeMillis();
        reviews.put(rv.id, rv);
        notify(vendor.id, me.id, "user_review", "New review",
            me.fullName + " rated you " + stars + (stars == 1 ? " star: " : " stars: ") + text, rv.id);
        return ok("message", "Review added successfully", "reviewDetail", List.of(reviewJson(rv)));
    }

    Map<String, Object> reviewsOf(Main.Req r) {
        me(r);
        String id = need(r, "user_id");
        return ok("reviewList", page(reviews.values().stream().filter(v -> v.forId.equals(id))
            .sorted(Comparator.comparingLong((Review v) -> v.created).reversed()).map(this::reviewJson), r));
    }

    Map<String, Object> deleteReview(Main.Req r) {
        User me = me(r);
        Review rv = reviews.get(need(r, "review_id"));
        if (rv == null) throw new Fail("Review not found");
        if (!rv.forId.equals(me.id) && !rv.by.equals(me.id)) throw new Fail("You can not delete this review");
        reviews.remove(rv.id);
        notes.removeIf(n -> n.type.equals("user_review") && n.ref.equals(rv.id));
        return ok("message", "Review deleted successfully");
    }

    // ---- albums ----

    Map<String, Object> albumsOf(Main.Req r) {
        me(r);
        String id = need(r, "user_id");
        List<Album> list = albums.values().stream().filter(a -> a.owner.equals(id) && !a.images.isEmpty())
            .sorted(Comparator.comparingLong((Album a) -> a.created).reversed()).toList();
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("list", page(list.stream().map(this::albumJson), r));
        detail.put("count", list.size());
        return ok("albumDetail", detail);
    }

    /** addAlbum and updateAlbum: a blank album_id makes a new album. */
    Map<String, Object> saveAlbum(Main.Req r) {
        User me = me(r);
        String id = opt(r, "album_id"), title = need(r, "album_title");
        Album a = id.isEmpty() ? newAlbum(me) : ownAlbum(me, id);
        boolean created = a.title.isEmpty();
        a.title = title;
        a.description = opt(r, "album_description");
        a.updated = System.currentTimeMillis();
        return ok("message", created ? "Album created successfully" : "Album updated successfully", "albumDetail", albumJson(a));
    }

    Map<String, Object> deleteAlbum(Main.Req r) {
        Album a = ownAlbum(me(r), need(r, "album_id"));
        for (Image im : a.images) deleteFile(im.file);
        albums.remove(a.id);
        return ok("message", "Album deleted successfully");
    }

    /**
     * Multipart album_image file(s) and album_id (blank: a new album). The app sends every image picked
     * so far again with each upload: an image already in the album is not stored twice, and the answer
     * is the last image of the request.
     */
    Map<String, Object> addAlbumImage(Main.Req r) {
        try {
            User me = me(r);
            List<Main.FilePart> files = r.files.stream().filter(f -> f.field().equals("album_image")).toList();
            if (files.isEmpty()) throw new Fail("album_image is required");
            String id = opt(r, "album_id");
            Album a = id.isEmpty() ? newAlbum(me) : ownAlbum(me, id);
            Image last = null;
            for (Main.FilePart f : files) {
                String sha = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(f.data()));
                Image im = a.images.stream().filter(i -> i.sha.equals(sha)).findFirst().orElse(null);
                if (im == null) {
                    im = new Image();
                    im.id = nextId("image");
                    im.sha = sha;
                    im.file = save("album", a.id + "_" + im.id, f);
                    a.images.add(im);
                }
                last = im;
            }
            a.updated = System.currentTimeMillis();
            Map<String, Object> temp = new LinkedHashMap<>();
            temp.put("image_id", Integer.parseInt(last.id));
            temp.put("album_id", Integer.parseInt(a.id));
            temp.put("album_thumb_image", url(last.file.replace("uploads/album/", "uploads/album/thumb/")));
            temp.put("album_image", url(last.file));
            return ok("message", "Image uploaded successfully", "albumDetail", temp);
        } catch (Fail f) {
            throw new Fail(f.getMessage(), true);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    Map<String, Object> deleteAlbumImage(Main.Req r) {
        User me = me(r);
        String id = need(r, "image_id");
        Album a = albums.values().stream().filter(x -> x.images.stream().anyMatch(i -> i.id.equals(id))).findFirst()
            .orElseThrow(() -> new Fail("Image not found"));
        if (!a.owner.equals(me.id)) throw new Fail("You can not edit this album");
        a.images.removeIf(i -> {
            if (!i.id.equals(id)) return false;
            deleteFile(i.file);
            return true;
        });
        a.updated = System.currentTimeMillis();
        return ok("message", "Image deleted successfully");
    }

    Album newAlbum(User me) {
        Album a = new Album();
        a.id = nextId("album");
        a.owner = me.id;
        a.created = a.updated = System.currentTimeMillis();
        albums.put(a.id, a);
        return a;
    }

    Album ownAlbum(User me, String id) {
        Album a = albums.get(id);
        if (a == null) throw new Fail("Album not found");
        if (!a.owner.equals(me.id)) throw new Fail("You can not edit this album");
        return a;
    }

    // ---- posts ----

    Map<String, Object> createPost(Main.Req r) {
        User me = me(r);
        if (!me.userType.equals("user")) throw new Fail("Only users can create posts");
        Post p = new Post();
        fill(p, r);
        p.id = nextId("post");
        p.author = me.id;
        p.created = System.currentTimeMillis();
        posts.put(p.id, p);
        for (User v : users.values())
            if (v.userType.equals("vendor") && v.category.equals(p.category))
                notify(v.id, me.id, "post_create", "New event", me.fullName + " posted a " + eventName(p.eventType)
                    + " on " + p.date + " that needs " + category(p.category).name, p.id);
        return ok("message", "Post created successfully", "postDetail", postJson(p, me));
    }

    /** type=user: the caller's own posts; type=vendor: posts of the vendor's category it is not doing yet. */
    Map<String, Object> postList(Main.Req r) {
        User me = me(r);
        boolean vendor = opt(r, "type").equals("vendor");
        return ok("postDetail", page(posts.values().stream()
            .filter(p -> vendor ? p.category.equals(me.category) && !p.doing.contains(me.id) : p.author.equals(me.id))
            .sorted(Comparator.comparingLong((Post p) -> p.created).reversed()).map(p -> postJson(p, me)), r));
    }

    /** The posts the calling vendor is doing. */
    Map<String, Object> doingList(Main.Req r) {
        User me = me(r);
        return ok("postDetail", page(posts.values().stream().filter(p -> p.doing.contains(me.id))
            .sorted(Comparator.comparingLong((Post p) -> p.created).reversed()).map(p -> postJson(p, me)), r));
    }

    Map<String, Object> postDetail(Main.Req r) {
        User me = me(r);
        return ok("message", "", "postDetail", postJson(post(r), me));
    }

    Map<String, Object> updatePost(Main.Req r) {
        User me = me(r);
        Post p = post(r);
        if (!p.author.equals(me.id)) throw new Fail("You can not edit this post");
        if (!p.doing.isEmpty()) throw new Fail("A post can not be edited once vendors are interested");
        fill(p, r);
        return ok("message", "Post updated successfully", "postDetail", postJson(p, me));
    }

    Map<String, Object> deletePost(Main.Req r) {
        User me = me(r);
        Post p = post(r);
        if (!p.author.equals(me.id)) throw new Fail("You can not delete this post");
        posts.remove(p.id);
        notes.removeIf(n -> n.type.startsWith("post_") && n.ref.equals(p.id));
        return ok("message", "Post deleted successfully");
    }

    Map<String, Object> doingEvent(Main.Req r) {
        User me = me(r);
        if (!me.userType.equals("vendor")) throw new Fail("Only vendors can do events");
        Post p = post(r);
        if (p.doing.contains(me.id)) throw new Fail("You are already doing this event");
        p.doing.add(me.id);
        Category c = category(me.category);
        notify(p.author, me.id, "post_doing", "A vendor is doing your event", me.fullName
            + (c == null ? "" : " (" + c.name + ")") + " is doing your " + eventName(p.eventType) + " on " + p.date, p.id);
        return ok("message", "You are doing this event now");
    }

    Map<String, Object> doingUsers(Main.Req r) {
        me(r);
        return ok("userList", page(post(r).doing.stream().map(users::get).map(u -> userJson(u, "")), r));
    }

    Post post(Main.Req r) {
        Post p = posts.get(need(r, "post_id"));
        if (p == null) throw new Fail("Post not found");
        return p;
    }

    void fill(Post p, Main.Req r) {
        String cat = need(r, "event_category"), type = need(r, "event_type");
        if (category(cat) == null) throw new Fail("Invalid event_category");
        if (seed.event_types.stream().noneMatch(t -> t.id.equals(type))) throw new Fail("Invalid event_type");
        String date = need(r, "event_date"), time = need(r, "event_time");
        try {
            date = LocalDate.parse(date, DateTimeFormatter.ofPattern("y-M-d")).toString();
        } catch (RuntimeException e) {
            throw new Fail("Invalid event_date");
        }
        try {
            String[] hms = time.split(":");
            time = LocalTime.of(Integer.parseInt(hms[0]), Integer.parseInt(hms[1]), hms.length > 2 ? Integer.parseInt(hms[2]) : 0)
                .format(DateTimeFormatter.ofPattern("HH:mm:ss"));
        } catch (RuntimeException e) {
            throw new Fail("Invalid event_time");
        }
        p.category = cat;
        p.eventType = type;
        p.date = date;
        p.time = time;
        p.guests = need(r, "guest_number");
        p.budgetFrom = need(r, "budget_from");
        p.address = need(r, "address");
        p.description = need(r, "description");
        p.currencyCode = need(r, "currency_code");
        p.currencySymbol = opt(r, "currency_symbol");
        p.budgetTo = opt(r, "budget_to");
        p.contact = opt(r, "contact_number");
        p.latitude = opt(r, "latitude");
        p.longitude = opt(r, "longitude");
    }

    // ---- JSON shapes ----

    Map<String, Object> userJson(User u, String token) {
        Category c = category(u.category);
        List<Review> rs = reviews.values().stream().filter(v -> v.forId.equals(u.id)).toList();
        double avg = rs.stream().mapToInt(v -> Integer.parseInt(v.rating)).average().orElse(0);
        String image = url(u.image.isEmpty() ? "uploads/profile/user_placeholder.png" : u.image);
        return map("id", u.id, "userName", u.userName, "fullName", u.fullName, "email", u.email, "userType", u.userType,
            "countryCode", u.countryCode, "contactNumber", u.contactNumber, "authToken", token == null ? "" : token,
            "status", "1", "image", image, "thumbImage", image, "user_image", image, "address", u.address,
            "latitude", u.latitude, "longitude", u.longitude, "category", u.category,
            "category_name", c == null ? "" : c.name, "cat_image", c == null ? "" : url(c.image), "price", u.price,
            "currency_code", u.currency_code, "currency_symbol", u.currency_symbol, "description", u.description,
            "rating", String.format("%.1f", avg), "total_rating", String.valueOf(rs.size()),
            "socialId", u.socialId, "socialType", u.socialType, "createdOn", time(u.created), "updatedOn", time(u.updated));
    }

    Map<String, Object> postJson(Post p, User viewer) {
        User a = users.get(p.author);
        Category c = category(p.category);
        String image = url(a.image.isEmpty() ? "uploads/profile/user_placeholder.png" : a.image);
        return map("id", p.id, "title", eventName(p.eventType), "post_author", p.author, "event_type", p.eventType,
            "event_date", p.date, "event_time", p.time, "guest_number", p.guests, "contact_number", p.contact,
            "budget_from", p.budgetFrom, "budget_to", p.budgetTo, "address", p.address, "latitude", p.latitude,
            "longitude", p.longitude, "description", p.description, "created_on", time(p.created),
            "eventId", p.eventType, "event_name", eventName(p.eventType), "catId", p.category,
            "category_name", c.name, "cat_image", url(c.image), "fullName", a.fullName, "user_image", image,
            "time_elapsed", elapsed(p.created), "is_doing", p.doing.contains(viewer.id) ? 1 : 0, "email", a.email,
            "interested_count", String.valueOf(p.doing.size()), "currency_code", p.currencyCode,
            "currency_symbol", p.currencySymbol);
    }

    Map<String, Object> reviewJson(Review rv) {
        User by = users.get(rv.by);
        String image = url(by.image.isEmpty() ? "uploads/profile/user_placeholder.png" : by.image);
        return map("id", rv.id, "review_by", rv.by, "review_for", rv.forId, "rating", rv.rating,
            "review_description", rv.text, "created_on", time(rv.created), "fullName", by.fullName, "image", image,
            "user_image", image, "time_elapsed", elapsed(rv.created));
    }

    Map<String, Object> albumJson(Album a) {
        return map("id", a.id, "user_id", a.owner, "album_title", a.title, "album_description", a.description,
            "created_on", time(a.created), "time_elapsed", elapsed(a.updated), "updated_on", time(a.updated),
            "album_attachments", a.images.stream().map(i -> map("id", i.id, "album_image", url(i.file))).toList(),
            "count", a.images.size());
    }

    Map<String, Object> noteJson(Note n) {
        User by = users.get(n.by);
        String image = url(by.image.isEmpty() ? "uploads/profile/user_placeholder.png" : by.image);
        return map("notification_message", map("title", n.title, "body", n.body, "reference_id", n.ref, "type", n.type,
                "click_action", ""),
            "notification_type", n.type, "notification_by", n.by, "created_on", time(n.created), "fullName", by.fullName,
            "image", image, "user_image", image, "time_elapsed", elapsed(n.created));
    }

    Map<String, Object> categoryJson(Category c) { return map("id", c.id, "name", c.name, "cat_image", url(c.image)); }

    Map<String, Object> inspirationJson(Inspiration i) {
        return map("blogId", i.blogId, "title", i.title, "description", i.description, "createdOn", i.createdOn,
            "status", "1", "BlogImage", url(i.image));
    }

    // ---- helpers ----

    Map<String, Object> session(User u, String message, String messageCode) {
        byte[] b = new byte[20];
        Main.RANDOM.nextBytes(b);
        String token = HexFormat.of().formatHex(b);
        tokens.put(token, u.id);
        Map<String, Object> m = ok("message", message);
        if (messageCode != null) m.put("messageCode", messageCode);
        m.put("userDetail", userJson(u, token));
        return m;
    }

    User me(Main.Req r) {
        String id = r.authToken == null ? null : tokens.get(r.authToken.trim());
        if (id == null) throw new Fail("Invalid auth token");
        return users.get(id);
    }

    User byEmail(String email) {
        return users.values().stream().filter(u -> u.email.equalsIgnoreCase(email.trim())).findFirst().orElse(null);
    }

    Category category(String id) { return seed.categories.stream().filter(c -> c.id.equals(id)).findFirst().orElse(null); }

    String eventName(String id) {
        return seed.event_types.stream().filter(t -> t.id.equals(id)).map(t -> t.event_name).findFirst().orElse("");
    }

    void device(User u, Main.Req r) {
        if (r.p("deviceType") != null) u.deviceType = r.p("deviceType");
        if (r.p("deviceToken") != null) u.deviceToken = r.p("deviceToken");
    }

    /** The profile fields sign-up and profile update share; an uploaded file becomes the picture. */
    void setProfile(User u, Main.Req r) {
        u.countryCode = or(r, "countryCode", u.countryCode);
        u.contactNumber = or(r, "contactNumber", u.contactNumber);
        u.address = or(r, "address", u.address);
        u.latitude = or(r, "latitude", u.latitude);
        u.longitude = or(r, "longitude", u.longitude);
        u.description = or(r, "description", u.description);
        u.price = or(r, "price", u.price);
        u.currency_code = or(r, "currency_code", u.currency_code);
        u.currency_symbol = or(r, "currency_symbol", u.currency_symbol);
        if (!r.files.isEmpty()) {
            if (u.image.startsWith("uploads/")) deleteFile(u.image);
            u.image = save("profile", u.id + "_" + nextId("picture"), r.files.get(0));
        }
    }

    void notify(String to, String by, String type, String title, String body, String ref) {
        Note n = new Note();
        n.id = nextId("note");
        n.to = to;
        n.by = by;
        n.type = type;
        n.title = title;
        n.body = body;
        n.ref = ref;
        n.created = System.currentTimeMillis();
        notes.add(n);
    }

    /** Writes an upload under the writable folder; returns its path as served ("uploads/…"). */
    String save(String dir, String stem, Main.FilePart f) {
        String ext = f.filename().replaceAll("^.*?(\\.[A-Za-z0-9]{1,5})?$", "$1").toLowerCase();
        String rel = dir + "/" + stem + (ext.isEmpty() ? ".jpg" : ext);
        try {
            Files.createDirectories(uploads.resolve(dir));
            Files.write(uploads.resolve(rel), f.data());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return "uploads/" + rel;
    }

    void deleteFile(String served) {
        try {
            Files.deleteIfExists(uploads.resolve(served.substring("uploads/".length())));
        } catch (IOException ignored) {
            // the file is gone from the lists either way
        }
    }

    String nextId(String kind) { return String.valueOf(lastId.merge(kind, 1, Integer::sum)); }

    String url(String path) { return path.startsWith("http") ? path : base + path; }

    static String need(Main.Req r, String... names) {
        String v = r.p(names);
        if (v == null || v.isEmpty()) throw new Fail(names[0] + " is required");
        return v;
    }

    static String opt(Main.Req r, String name) {
        String v = r.p(name);
        return v == null ? "" : v;
    }

    static String or(Main.Req r, String name, String current) {
        String v = r.p(name);
        return v == null ? current : v;
    }

    static int toInt(String s, int def) {
        try {
            return (int) Double.parseDouble(s);
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** offset and limit from the request; without a limit the whole rest of the list. */
    static List<Object> page(Stream<?> items, Main.Req r) {
        int offset = Math.max(0, toInt(opt(r, "offset"), 0)), limit = toInt(opt(r, "limit"), Integer.MAX_VALUE);
        return items.skip(offset).limit(Math.max(0, limit)).collect(Collectors.toList());
    }

    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", "success");
        m.putAll(map(kv));
        return m;
    }

    static Map<String, Object> failBody(String message, boolean asArray) {
        return map("status", "fail", "message", asArray ? List.of(message) : message);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String time(long t) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t)); }

    static String elapsed(long t) {
        long s = Math.max(0, (System.currentTimeMillis() - t) / 1000);
        if (s < 60) return "just now";
        long[] steps = {60, 60, 24, 30, 12};
        String[] names = {"minute", "hour", "day", "month", "year"};
        long v = s / 60;
        int i = 0;
        while (i < steps.length - 1 && v >= steps[i + 1]) v /= steps[++i];
        return v + " " + names[i] + (v == 1 ? "" : "s") + " ago";
    }
}
