/*
 * Central list of server endpoint paths, each a "Controller/Method" string, grouped in nested
 * interfaces by the server area they call. Request code passes these constants, such as
 * Action.User.RegisterPushRefresh in the token service, into RequestAttribute.
 */
package cyriro.com.tr.vwsatis.common.connection;

public interface Action {
	interface Common {
		String GetMobileSystemInfo = "Common/GetMobileSystemInfo";
		String Feedback = "Common/Feedback";
	}

	interface Category {
		String GetAllCategories = "Category/GetAllCategories";
	}

	interface CMS {
		/**
		 * The constant name differs from the path: GetUpdates calls DailyCMS/GetNewsList.
		 */
		String GetUpdates       = "DailyCMS/GetNewsList";
		String GetUsersBirthDay = "DailyCMS/GetUsersBirthDay";
	}

	interface Authentication {
		String CheckAccessToken          = "Authentication/CheckAccessToken";
		String CheckVerificationSmsCode  = "Authentication/CheckVerificationSmsCode";
		String SendVerificationSmsCode   = "Authentication/SendVerificationSmsCode";
	}

	interface User {
		String RegisterPushRefresh       = "User/RegisterPushRefresh";
		String GetAllActiveUsers         = "User/GetAllActiveUsers";
	}

	interface UserProfile {
		String UploadUserImage         = "UserProfile/UploadUserImage";
		String UpdateUserProfile       = "UserProfile/UpdateUserProfile";
		String GetUserProfileDetail    = "UserProfile/GetUserProfileDetail";
		String GetUserProfile          = "UserProfile/GetUserProfile";
	}

	interface Contents {
		String GetPosts                = "Post/GetPosts";
		/**
		 * SpecialPosts targets Post/GetSpecialToMePost, on the same Post controller that the Post
		 * group uses.
		 */
		String SpecialPosts            = "Post/GetSpecialToMePost";
	}

	interface Post {
		String GetEducationPosts       = "Post/GetEducationPosts";
	}

	interface News {
		String GetAllActiveNews        = "News/GetAllActiveNews";
	}
}
