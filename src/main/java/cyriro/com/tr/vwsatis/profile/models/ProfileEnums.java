/*
 * Int constants that label user image kinds; fields in an interface are implicitly public, static
 * and final.
 */
package cyriro.com.tr.vwsatis.profile.models;

public interface ProfileEnums {
    interface UserImageType {
        int ExProfileImage = 1;
        int CoverImage = 2;
    }

}
