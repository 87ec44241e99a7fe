/*
 * Shows the merchant's saved cards in a RecyclerView, with an empty-state text and a button that
 * opens the add-card page. onCreateView binds the views, clears the shared static list, attaches
 * an adapter over that list and loads the cards. onResume shows the list again and reloads.
 * getCards fetches from the merchant API; on a non-empty success it rebuilds cardListDetails,
 * hands it to the adapter and attaches the row-click listener once per view.
 */
package com.quamerix.lockapp.aos.module.pages.payment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.daimajia.swipe.util.Attributes;
import com.quamerix.lockapp.aos.HomeScreenActivity;
import com.quamerix.lockapp.aos.aos.R;
import com.quamerix.lockapp.aos.module.adapters.AddCardAdapter;
import com.quamerix.lockapp.aos.module.api.LinkaAPIServiceManager;
import com.quamerix.lockapp.aos.module.api.LinkaAPIServiceResponse;
import com.quamerix.lockapp.aos.module.api.LinkaMerchantAPIServiceImpl;
import com.quamerix.lockapp.aos.module.api.ResponseCallback;
import com.quamerix.lockapp.aos.module.core.CoreFragment;
import com.quamerix.lockapp.aos.module.dataobjects.CardObject;
import com.quamerix.lockapp.aos.module.helpers.FeedbackDialogs;
import com.quamerix.lockapp.aos.module.helpers.LogHelper;
import com.marshalchen.ultimaterecyclerview.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class CardListFragment extends CoreFragment {
    @InjectView(R.id.no_cards)
    TextView noCards;

    @InjectView( R.id.recycler_view )
    RecyclerView recyclerView;

    @InjectView(R.id.btn_add_payment)
    Button addPaymentButton;

    AddCardAdapter cardsAdapter;
    /**
     * Static, so it is shared by every instance of this fragment and outlives any single view; the
     * adapter is built around this same list.
     */
    public static List<CardObject> cardListDetails = new ArrayList<>();
    /**
     * Reset in onCreateView, so each new RecyclerView gets one row-click listener on its first
     * non-empty load.
     */
    boolean cardsLoaded = false;

    @OnClick(R.id.btn_add_payment) void onAddPayment() {
        // Go to Add Payment
        PaymentActivity activity = (PaymentActivity) getActivity();

        if (activity != null) {
            // Nothing happens if the fragment is no longer attached.
            activity.openAddCard(false, false);
        }
    }

    /**
     * A non-empty success rebuilds the list from the response. An empty one only swaps visibility
     * and leaves cardListDetails as it was. A failure shows its message.
     */
    public void getCards() {

        LinkaMerchantAPIServiceImpl.get_cards(new ResponseCallback<LinkaAPIServiceResponse.GetCardsResponse>() {
            @Override
            public void onError(int statusCode, String message) {
                // The failure is logged without its message and shown in a dialog; the current
                // list and its visibility are left unchanged.
                LogHelper.e("Failed to get cards", "");
                FeedbackDialogs.showErrorDialog(HomeScreenActivity.instance, message, 3000, null);
            }

            @Override
            public void onResponse (Response<LinkaAPIServiceResponse.GetCardsResponse> response) {
                if (LinkaMerchantAPIServiceImpl.check(response, false, null)) {
                    // Update the UI
                    if (response.body().data.size() == 0) {
                        // An empty result hides the list and shows noCards; onResume switches them
                        // back before the next load.
                        LogHelper.e("CARDS", "NO CARDS!!!");
                        recyclerView.setVisibility(View.GONE);
                        noCards.setVisibility(View.VISIBLE);
                    }
                    else {
                        // Cleared just before refilling, so a failed request leaves the previous
                        // cards in place.
                        cardListDetails.clear();

                        for (int i = 0; i < response.body().data.size(); i++) {
                            LogHelper.e("CARDS", "Got card id = " + response.body().data.get(i).id);
                            CardObject cardObject = new CardObject();

                            // Each response entry maps to a CardObject: its id becomes cardCode,
                            // plus the expiry month and year, the last four digits and the brand.
                            cardObject.cardCode = response.body().data.get(i).id;
                            cardObject.expiryMonth = response.body().data.get(i).exp_month;
                            cardObject.expiryYear = response.body().data.get(i).exp_year;
                            cardObject.last4 = response.body().data.get(i).last4;
                            cardObject.brand = response.body().data.get(i).brand;

                            cardListDetails.add(cardObject);
                        }

                        // Passes the rebuilt list to the adapter so the rows reflect this
                        // response.
                        cardsAdapter.setCardDetails(cardListDetails);

                        // Added on the first non-empty load of each view only.
                        if (!cardsLoaded) {
                            cardsLoaded = true;
                            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(HomeScreenActivity.instance, new RecyclerItemClickListener.OnItemClickListener() {
                                @Override public void onItemClick(View view, int position) {
                                    // A tap on a row is handed to the adapter by its position.
                                    cardsAdapter.openViewHolder(position);
                                }
                            }));
                        }
                    }
                }
                else {
                    // A failure with no extractable error shows nothing.
                    LinkaAPIServiceResponse apiResponse = LinkaAPIServiceManager.extractErrorFromResponse(response);
                    if (apiResponse != null)
                        FeedbackDialogs.showErrorDialog(HomeScreenActivity.instance, apiResponse.message, 3000, null);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_list, container, false);

        ButterKnife.inject(this, view);
        // A fresh view starts without the click listener, so the flag is reset along with it.
        cardsLoaded = false;

        // Emptying the static list before the adapter is built means a recreated view shows no
        // cards from an earlier instance until the reply arrives.
        cardListDetails.clear();

        Toast.makeText(HomeScreenActivity.instance, R.string.loading, Toast.LENGTH_SHORT).show();

        recyclerView.setLayoutManager(new LinearLayoutManager(HomeScreenActivity.instance));

        cardsAdapter = new AddCardAdapter(HomeScreenActivity.instance, cardListDetails);

        // Single mode on the swipe adapter keeps at most one row open at a time.
        cardsAdapter.setMode(Attributes.Mode.Single);

        recyclerView.setAdapter(cardsAdapter);

        // Because onResume follows onCreateView and also calls getCards, a first display issues
        // two requests.
        getCards();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The list is shown and noCards hidden before each reload, so an earlier empty state does
        // not persist if cards now exist.
        recyclerView.setVisibility(View.VISIBLE);
        noCards.setVisibility(View.GONE);

        getCards();
    }
}
