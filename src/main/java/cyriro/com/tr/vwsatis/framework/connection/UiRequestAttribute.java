/*
 * Adds UI behaviour to a request attribute. It stores how the screen is blocked, whether business
 * errors may open a dialog, and an optional view that scopes the progress bar and inline errors.
 * The activity processor reads these values; other processors handle it like a plain attribute.
 */
package cyriro.com.tr.vwsatis.framework.connection;

import android.view.ViewGroup;

import cyriro.com.tr.vwsatis.framework.BlockUI;
import cyriro.com.tr.vwsatis.framework.models.BaseRequestDTO;

import java.util.Map;

public class UiRequestAttribute extends RequestAttribute {

    private BlockUI blockUI;
    /**
     * Read only in the default BlockUI branch of business-error handling, to decide whether to
     * show a dialog.
     */
    private Boolean displayError;
    /**
     * Set only through the setter. When it is null, the progress bar is shown for the whole
     * activity.
     */
    private ViewGroup forView;

    /**
     * Defaults the HTTP method to POST.
     */
    public UiRequestAttribute(String action, BaseRequestDTO parameter, Map<String, String> additionalParameters, BlockUI blockUI, boolean displayError) {
        this(action, parameter, additionalParameters, RequestMethod.POST, blockUI, displayError);
    }

    public UiRequestAttribute(String action, BaseRequestDTO parameter, Map<String, String> additionalParameters, RequestMethod requestMethod, BlockUI blockUI, boolean displayError) {
        super(action, parameter, additionalParameters, requestMethod);

        this.blockUI = blockUI;
        this.displayError = displayError;
    }

    public BlockUI getBlockUI() {
        return blockUI;
    }

    public void setBlockUI(BlockUI blockUI) {
        this.blockUI = blockUI;
    }

    public Boolean getDisplayError() {
        return displayError;
    }

    public void setDisplayError(Boolean displayError) {
        this.displayError = displayError;
    }

    public ViewGroup getForView() {
        return forView;
    }

    public void setForView(ViewGroup forView) {
        this.forView = forView;
    }

}
