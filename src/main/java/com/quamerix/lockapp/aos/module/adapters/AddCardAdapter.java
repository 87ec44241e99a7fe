/*
 * Shows the user's saved payment cards as swipeable rows, with a delete button revealed at each
 * row's right edge. Touching delete removes the row at once and asks the server to remove the
 * card; a failed response puts the card back and shows an error dialog. Deleting the only
 * remaining card is refused with a timed error dialog. cardDetails is the one list shared by
 * binding, deletion and the server callbacks. swipeLayouts mirrors it by position once
 * setCardDetails has sized it.
 */
package com.quamerix.lockapp.aos.module.adapters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.quamerix.lockapp.aos.HomeScreenActivity;
import com.quamerix.lockapp.aos.aos.R;
import com.quamerix.lockapp.aos.module.api.LinkaAPIServiceManager;
import com.quamerix.lockapp.aos.module.api.LinkaAPIServiceResponse;
import com.quamerix.lockapp.aos.module.api.LinkaMerchantAPIServiceImpl;
import com.quamerix.lockapp.aos.module.api.ResponseCallback;
import com.quamerix.lockapp.aos.module.dataobjects.CardObject;
import com.quamerix.lockapp.aos.module.helpers.FeedbackDialogs;
import com.quamerix.lockapp.aos.module.i18n.__;
import com.quamerix.lockapp.aos.module.model.DataObjectsController;
import com.stripe.android.model.Card;

import java.util.List;

import retrofit2.Response;

public class AddCardAdapter extends RecyclerSwipeAdapter<AddCardAdapter.SimpleViewHolder> {

    /**
     * Changed in place by deletion and by the rollback in onError, so any outside holder of this
     * list sees those changes.
     */
    private List<CardObject> cardDetails;

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {

        public SwipeLayout swipeLayout;
        public ImageView cardImg;
        public TextView cardType;
        public TextView expiryDate;
        public TextView cardNumber;
        public TextView tvDelete;



        public SimpleViewHolder(View itemView) {
            super(itemView);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
            cardImg = (ImageView) itemView.findViewById(R.id.card_img);
            cardType = (TextView) itemView.findViewById(R.id.card_type);
            expiryDate = (TextView) itemView.findViewById(R.id.expiry_date);
            cardNumber = (TextView) itemView.findViewById(R.id.card_number);
            tvDelete = (TextView) itemView.findViewById(R.id.tv_delete);
        }
    }

    private Context mContext;
    /**
     * Null until setCardDetails runs; after that it has one slot per card, filled as rows are
     * bound.
     */
    private SwipeLayout[] swipeLayouts;

    public AddCardAdapter(Context context, List<CardObject> cardObjects) {
        mContext = context;
        cardDetails = cardObjects;
    }


    @Override
    public int getItemCount() {
        return cardDetails.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder viewHolder, final int position) {
        CardObject cardDetailsObj = cardDetails.get(position);
        // Rows are recorded only after setCardDetails has created the array.
        if (swipeLayouts != null)
            swipeLayouts[position] = viewHolder.swipeLayout;
        viewHolder.tvDelete.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_DOWN is handled. Returning false lets the swipe layout keep
                // receiving the gesture.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // With one card left the row is kept and the must-have-one-payment dialog is
                    // shown instead.
                    if (getItemCount() == 1) {
                        showCardErrorDialog();
                        return false;
                    }
                    // position was captured when the row was bound, so these checks guard against
                    // the list having changed since then.
                    if (cardDetails == null)
                        return false;
                    if (cardDetails.size() <= position)
                        return false;
                    if (cardDetails.get(position) == null)
                        return false;
                    if (mItemManger != null) {
                        if (viewHolder.swipeLayout == null)
                            return false;
                        // removeCard must run before the list removal, because it reads the card
                        // at this index to keep it for rollback.
                        removeCard(cardDetails.get(position).cardCode, position);
                        mItemManger.removeShownLayouts(viewHolder.swipeLayout);
                        cardDetails.remove(position);
                        notifyItemRemoved(position);
                        // Example: with 3 cards, deleting index 1 leaves 2 cards, and
                        // notifyItemRangeChanged(1, 2) rebinds the shifted rows so their listeners
                        // capture the new positions.
                        notifyItemRangeChanged(position, cardDetails.size());
                        // All swipe rows are closed so the row moving into this slot is not drawn
                        // already open.
                        mItemManger.closeAllItems();
                        mItemManger.bindView(viewHolder.itemView, position);
                        return true;
                    }
                }
                return false;
            }
        });
        viewHolder.expiryDate.setText("Expire on " + cardDetailsObj.expiryMonth + "/" + cardDetailsObj.expiryYear);
        // Only the last four digits come from the card; the rest of the number is a fixed mask.
        viewHolder.cardNumber.setText("**** **** **** " + cardDetailsObj.last4);
        viewHolder.cardType.setText(cardDetailsObj.brand);
        // The brand name is looked up in Stripe's brand-to-drawable map to pick the card image.
        int cardResId = Card.BRAND_RESOURCE_MAP.get(cardDetailsObj.brand);
        viewHolder.cardImg.setImageResource(cardResId);

        // In PullOut mode the delete button slides in together with the row surface as it is
        // dragged right to left.
        viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        viewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, viewHolder.swipeLayout.findViewById(R.id.tv_delete));

        viewHolder.swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {

            }

            @Override
            public void onOpen(SwipeLayout layout) {

            }

            @Override
            public void onStartClose(SwipeLayout layout) {

            }

            @Override
            public void onClose(SwipeLayout layout) {

            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {

            }
        });

    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches rows itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_payment_item, parent, false);
        return new SimpleViewHolder(v);
    }

    /**
     * Opens the row at position and closes all others. It needs swipeLayouts to be sized and every
     * entry to be bound.
     */
    public void openViewHolder(int position) {
        for (int i = 0; i < swipeLayouts.length; i++) {
            if (position == i)
                swipeLayouts[position].open();
            else swipeLayouts[i].close();
        }
    }


    /**
     * The selected card is cleared on every response, successful or not. The toast appears only
     * when the check passes; a failure puts the removed row back and shows the error.
     */
    public void removeCard(String cardCode, final int position) {
        // Captured before the caller removes it from the list, so the rollback can reinsert the
        // same object.
        final CardObject card = cardDetails.get(position);
        LinkaMerchantAPIServiceImpl.remove_card(cardCode,
                new ResponseCallback<LinkaAPIServiceResponse>() {
                    @Override
                    public void onResponse(Response<LinkaAPIServiceResponse> response) {
                        if (LinkaMerchantAPIServiceImpl.check(response, false, null))
                            Toast.makeText(HomeScreenActivity.instance, __.i(R.string.remove_card_success), Toast.LENGTH_SHORT).show();
                        else {
                            LinkaAPIServiceResponse apiResponse = LinkaAPIServiceManager.extractErrorFromResponse(response);
                            // The failure path calls onError directly, with the HTTP status and
                            // the server message, or null when no error body can be read.
                            onError(response.code(), apiResponse != null ? apiResponse.message : null);
                        }

                        DataObjectsController.getInstance().setSelectedCard(null);

                    }

                    @Override
                    public void onError(int failedStatus, String failedMessage) {
                        // Math.min keeps the index valid if the list shrank meanwhile. For
                        // example, with index 2 removed from 3 cards, size is 2 and min(2, 2)=2
                        // appends the card at the end.
                        cardDetails.add(Math.min(position, cardDetails.size()), card);
                        // setCardDetails resizes swipeLayouts to the restored count and redraws
                        // every row.
                        setCardDetails(cardDetails);
                        FeedbackDialogs.showErrorDialog(HomeScreenActivity.instance, failedMessage, 3000, null);
                    }
                });
    }

    public void setCardDetails(List<CardObject> listcardDetails) {
        this.cardDetails = listcardDetails;
        swipeLayouts = new SwipeLayout[cardDetails.size()];
        notifyDataSetChanged();
    }

    void showCardErrorDialog() {
        // Uses the activity held in HomeScreenActivity.instance as the dialog context.
        final Dialog whiteScreenDialog = new Dialog(HomeScreenActivity.instance, R.style.DialogTheme);
        whiteScreenDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        whiteScreenDialog.setContentView(R.layout.white_screen_dialog);
        Window window = whiteScreenDialog.getWindow();
        // Makes the dialog a full-screen transparent window with no dimming behind it and a
        // translucent status bar.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Not cancelable, so only the timer below closes it.
        whiteScreenDialog.setCancelable(false);
        final LinearLayout errorX = (LinearLayout) whiteScreenDialog.findViewById(R.id.error_dialog_x);
        TextView errorText = (TextView) whiteScreenDialog.findViewById(R.id.rental_error_text);
        errorText.setText(__.i(R.string.must_have_one_payment));
        errorX.setVisibility(View.VISIBLE);
        whiteScreenDialog.show();

        // The Handler runs on the calling thread's looper, which is the UI thread when called from
        // the touch listener, and dismisses the dialog after 3000 ms.
        Handler dialogHandler = new Handler();
        dialogHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                whiteScreenDialog.dismiss();
            }
        }, 3000);
    }
}
