/*
 * Groups string post-type codes and int channel codes; LoginActivity sends ChannelType.Android
 * with its verification SMS request.
 */
package cyriro.com.tr.vwsatis.home.models;

public interface HomeEnums {
    interface PostType {
        String General = "0";
        String PriceList = "2";
        String Brochure = "3";
        String Campaign = "4";
    }
    
    interface ChannelType {
        int Android = 1;
        int IOS = 2;
    }
}
