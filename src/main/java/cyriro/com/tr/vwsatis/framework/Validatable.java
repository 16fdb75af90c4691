/*
 * Declares one boolean check, validate, that implementers must provide.
 */
package cyriro.com.tr.vwsatis.framework;

public interface Validatable {

    boolean validate();
}
