/*
 * Stand-in server's calls (see StandInServer): each action of the app answered from the kept state
 * and the request, with the field names of the DTO its caller parses.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDateTime;
import java.time.MonthDay;
import java.time.format.DateTimeParseException;
import java.util.Base64;
import java.util.function.Predicate;

class Api {

    /** An answer other than success: HTTP 200 with responseState 2 for errors the app shows, or 401/404. */
    static class Failure extends RuntimeException {
        final int status;
        final JsonObject envelope = new JsonObject();

        Failure(int status, String message) {
            this.status = status;
            envelope.addProperty("responseState", 2);
            envelope.addProperty("message", message);
            envelope.add("modelStateList", new JsonArray());
        }
    }

    /** A field that is missing or cannot be read. */
    static Failure invalid(String field) {
        Failure failure = new Failure(200, "GeneralError.InvalidModel");
        JsonObject state = new JsonObject();
        state.addProperty("code", field);
        JsonArray messages = new JsonArray();
        messages.add(field + " alanı geçerli değil.");
        state.add("messageList", messages);
        failure.envelope.getAsJsonArray("modelStateList").add(state);
        return failure;
    }

    private final StandInServer server;

    Api(StandInServer server) {
        this.server = server;
    }

    JsonElement answer(String action, JsonObject request, Integer userId) {
        switch (action) {
            case "Common/GetMobileSystemInfo":
                int versionCode = number(request, "versionCode");
                number(request, "channelType");
                JsonObject info = new JsonObject();
                info.addProperty("forceUpdate", versionCode < server.setting("lowestVersionCode").getAsInt());
                info.add("updateMessage", server.setting("updateMessage"));
                info.add("applicationUrl", server.setting("storeUrl"));
                return info;
            case "Authentication/SendVerificationSmsCode":
                String phone = text(request, "mobilePhoneNumber");
                if (userByPhone(phone) == null) {
                    throw new Failure(200, "Bu telefon numarası ile kayıtlı kullanıcı bulunamadı.");
                }
                server.sendCode(digits(phone));
                return new JsonPrimitive(1);
            case "Authentication/CheckVerificationSmsCode":
                return checkCode(text(request, "mobilePhoneNumber"), text(request, "smsCode"));
            case "Authentication/CheckAccessToken":
                return new JsonPrimitive(userId != null);
        }

        if (userId == null) {
            throw new Failure(401, "Oturum süresi doldu.");
        }
        JsonObject user = server.user(userId);
        switch (action) {
            case "User/GetAllActiveUsers":
                int size = number(request, "pageSize");
                int from = number(request, "pageIndex") * size;
                JsonArray users = server.array("users");
                JsonArray page = new JsonArray();
                for (int i = from; i < Math.min(users.size(), from + size); i++) {
                    JsonObject entry = information(users.get(i).getAsJsonObject());
                    entry.add("task", users.get(i).getAsJsonObject().get("title"));
                    entry.add("workPlace", users.get(i).getAsJsonObject().get("workPlace"));
                    entry.addProperty("searchText", entry.get("fullName").getAsString() + " " + entry.get("task").getAsString() + " " + entry.get("workPlace").getAsString());
                    page.add(entry);
                }
                return page;
            case "UserProfile/GetUserProfile":
                return profile(user);
            case "UserProfile/GetUserProfileDetail":
                JsonObject other = server.user(number(request, "userId"));
                if (other == null) {
                    throw new Failure(200, "Kullanıcı bulunamadı.");
                }
                return profile(other);
            case "UserProfile/UpdateUserProfile":
                if (request.has("birthDate") && !request.get("birthDate").isJsonNull()) {
                    try {
                        LocalDateTime.parse(text(request, "birthDate"));
                    } catch (DateTimeParseException e) {
                        throw invalid("birthDate");
                    }
                    user.add("birthDate", request.get("birthDate"));
                }
                if (request.has("internalPhoneNumber")) {
                    user.add("internalPhoneNumber", request.get("internalPhoneNumber"));
                }
                return new JsonPrimitive(true);
            case "UserProfile/UploadUserImage":
                try {
                    server.images.put(userId, Base64.getMimeDecoder().decode(text(request, "imageBytes")));
                } catch (IllegalArgumentException e) {
                    throw invalid("imageBytes");
                }
                user.addProperty("photo", "files/users/" + userId + ".jpg");
                return new JsonPrimitive(true);
            case "Post/GetPosts":
                int postType = number(request, "postType");
                return select("posts", post -> !post.has("toUserId") && post.get("postType").getAsInt() == postType);
            case "Post/GetSpecialToMePost":
                return select("posts", post -> post.has("toUserId") && post.get("toUserId").getAsInt() == userId);
            case "Category/GetAllCategories":
                return server.array("categories");
            case "Post/GetEducationPosts":
                int categoryId = number(request, "categoryId");
                return select("educationPosts", post -> post.get("categoryId").getAsInt() == categoryId);
            case "DailyCMS/GetUsersBirthDay":
                JsonArray birthdays = new JsonArray();
                for (JsonElement element : select("users", u -> u.has("birthDate") && MonthDay.from(LocalDateTime.parse(u.get("birthDate").getAsString())).equals(MonthDay.now()))) {
                    birthdays.add(information(element.getAsJsonObject()));
                }
                JsonObject context = new JsonObject();
                context.add("cmsResponseList", birthdays);
                return context;
            case "Common/Feedback":
                text(request, "subject");
                text(request, "content");
                number(request, "feedbackType");
                JsonObject kept = request.deepCopy();
                kept.addProperty("userId", userId);
                server.feedback.add(kept);
                return new JsonPrimitive(true);
            case "User/RegisterPushRefresh":
                server.pushIds.put(userId, text(request, "registerPushId"));
                return new JsonObject();
            default:
                throw new Failure(404, "Bulunamadı");
        }
    }

    /** The user as CheckVerificationSmsCodeResponseDTO's currentUser (CurrentUser's fields). */
    JsonObject currentUser(JsonObject user) {
        JsonObject currentUser = pick(user, "id", "name", "surname", "title", "department", "workPlace", "eMail", "internalPhoneNumber", "birthDate", "birthPlace", "personalNo");
        currentUser.add("task", user.get("title"));
        currentUser.addProperty("photo", user.has("photo") ? user.get("photo").getAsString() : "");
        return currentUser;
    }

    private JsonObject checkCode(String phone, String code) {
        JsonObject user = userByPhone(phone);
        JsonObject result = new JsonObject();
        if (user == null || !server.useCode(digits(phone), code)) {
            result.addProperty("checkVerificationSmsCodeResult", user == null ? 5 : 6);
            result.addProperty("checkVerificationSmsCodeMessage", user == null ? "Kullanıcı bulunamadı." : "Doğrulama kodu hatalı.");
            return result;
        }
        result.addProperty("checkVerificationSmsCodeResult", 1);
        result.addProperty("authorizationToken", server.issueToken(user.get("id").getAsInt()));
        result.add("currentUser", currentUser(user));
        return result;
    }

    /** GetUserProfileResponseDTO, and UserPhotoUrl which reads photoUrl from the same call. */
    private JsonObject profile(JsonObject user) {
        JsonObject profile = pick(user, "name", "surname", "title", "department", "workPlace", "mobilePhoneNumber", "internalPhoneNumber", "eMail", "birthDate");
        profile.add("photoUrl", user.get("photo"));
        return profile;
    }

    /** UserInformation: id, fullName and photoUrl. */
    private JsonObject information(JsonObject user) {
        JsonObject information = pick(user, "id");
        information.addProperty("fullName", user.get("name").getAsString() + " " + user.get("surname").getAsString());
        information.add("photoUrl", user.get("photo"));
        return information;
    }

    private JsonObject userByPhone(String phone) {
        JsonArray users = select("users", user -> digits(user.get("mobilePhoneNumber").getAsString()).equals(digits(phone)));
        return users.isEmpty() ? null : users.get(0).getAsJsonObject();
    }

    private JsonArray select(String name, Predicate<JsonObject> condition) {
        JsonArray selected = new JsonArray();
        for (JsonElement element : server.array(name)) {
            if (condition.test(element.getAsJsonObject())) {
                selected.add(element);
            }
        }
        return selected;
    }

    private static JsonObject pick(JsonObject from, String... fields) {
        JsonObject picked = new JsonObject();
        for (String field : fields) {
            if (from.has(field)) {
                picked.add(field, from.get(field));
            }
        }
        return picked;
    }

    private static String digits(String phone) {
        return phone.replaceAll("\\D", "");
    }

    private static int number(JsonObject request, String field) {
        try {
            return request.get(field).getAsInt();
        } catch (RuntimeException e) {
            throw invalid(field);
        }
    }

    private static String text(JsonObject request, String field) {
        JsonElement value = request.get(field);
        if (value == null || !value.isJsonPrimitive() || value.getAsString().isBlank()) {
            throw invalid(field);
        }
        return value.getAsString();
    }
}
