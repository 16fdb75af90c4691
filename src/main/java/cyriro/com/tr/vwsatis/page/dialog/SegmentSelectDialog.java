/*
 * Shows a pop-up with three segment buttons and a hide button, and reports the choice to a
 * listener. displayMessage builds and shows a separate Dialog from the given context and returns
 * it. It fills the button fields there, so the click handlers can compare the tapped view against
 * them to decide which code to report.
 */
package cyriro.com.tr.vwsatis.page.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import cyriro.com.tr.vwtasatis.R;
import cyriro.com.tr.vwtasatis.components.buttons.BaseButton;

public class SegmentSelectDialog extends Dialog {

    /**
     * onClosed receives the tapped button's label and a segment code; onHide is called instead
     * when the hide button is tapped.
     */
    public interface SegmentSelectListener {
        void onHide();

        void onClosed(String segmentName, String segmentCode);
    }

    private BaseButton productButton;
    private BaseButton communicationButton;
    private BaseButton salesButton;
    private BaseButton hideButton;

    public SegmentSelectDialog(Context context) {
        super(context);
    }

    public Dialog displayMessage(Context context, final SegmentSelectListener listener) {
        final Dialog dialog = new Dialog(context, R.style.AlertDialogCustom);
        dialog.setContentView(R.layout.layout_dialog_pick_segment);
        productButton = (BaseButton) dialog.findViewById(R.id.dialog_product_button);
        communicationButton = (BaseButton) dialog.findViewById(R.id.dialog_communication_button);
        salesButton = (BaseButton) dialog.findViewById(R.id.dialog_sales_button);
        hideButton = (BaseButton) dialog.findViewById(R.id.dialog_task_hide);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    BaseButton tmp = (BaseButton) view;
                    // Each segment button maps to a fixed code: communication to "1", product to
                    // "0", sales to "2".
                    if (tmp == communicationButton) {
                        listener.onClosed(communicationButton.getText().toString(), "1");
                    } else if (tmp == productButton) {
                        listener.onClosed(productButton.getText().toString(), "0");
                    } else if (tmp == salesButton) {
                        listener.onClosed(salesButton.getText().toString(), "2");
                    }
                }

                // Runs even when listener is null, so any tap on a segment button dismisses the
                // dialog.
                dialog.cancel();
            }
        };

        productButton.setOnClickListener(onClickListener);
        communicationButton.setOnClickListener(onClickListener);
        salesButton.setOnClickListener((onClickListener));

        hideButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onHide();
                        }

                        dialog.cancel();
                    }
                });

        dialog.show();

        return dialog;
    }


}
