/*
 * Shows the account's order history in a list. Once the view exists, initViews shows a loading
 * state and starts an AccountPresenter, which reports back through the callback methods here. Each
 * data callback hands its part to the adapter, and an error shows a message. While the presenter
 * still reports loading, any callback replaces the loading state with content and, for data,
 * rebuilds the list items. The presenter is destroyed with the view.
 */
package com.garlavo.app.core.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.app.core.AppResources;
import com.garlavo.app.core.presenter.AccountPresenter;
import com.garlavo.app.core.ui.adapter.OrderHistoryAdapter;
import com.garlavo.app.core.ui.callback.OrderHistoryCallback;
import com.garlavo.app.core.ui.widget.LoadingViewController;
import com.garlavo.engine.application.manager.ConfigManager.LocalizationTable.LocalizationLookup;
import com.garlavo.services.response.NLSPayPerViewOrdersResponse;
import com.garlavo.services.response.NLSSubscriptionsResponse;

public class AccountOrderHistoryFragment extends BaseTrackingFragment implements OrderHistoryCallback {
    private AccountPresenter dataLoader;
    private LoadingViewController state;
    private RecyclerView listView;
    private OrderHistoryAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.Layout.fragment_account_order_history, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    public void initViews(){
        // getView is only non-null after onCreateView has returned, which is why this runs from
        // onViewCreated.
        View root = getView();
        state = new LoadingViewController(this);

        listView = (RecyclerView) root.findViewById(AppResources.Id.order_history_recyclerview);
        adapter = createAdapter();
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.setAdapter(adapter);

        state.showLoading();
        dataLoader = new AccountPresenter(this);
        dataLoader.loadAccountData();
    }

    /**
     * Overridable hook for the adapter; the same instance receives both the subscription and the
     * order data.
     */
    public OrderHistoryAdapter createAdapter(){
        return new OrderHistoryAdapter(getActivity());
    }

    @Override
    public void onDestroyView() {
        // dataLoader is null when initViews never ran, so destroy is guarded.
        if(dataLoader != null){
            dataLoader.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onSubscriptions(NLSSubscriptionsResponse response){
        // Data is always stored in the adapter, but items are rebuilt only while the presenter
        // still reports loading.
        adapter.setSubscriptions(response.getSubs(), response.getFutureSubs());

        if(dataLoader.isLoading()){
            state.hideAll();
            state.hideAllShowContent();
            adapter.buildItems();
        }
    }

    @Override
    public void onPayPerViewOrders(NLSPayPerViewOrdersResponse response) {
        adapter.setOrders(response.getOrders());

        if(dataLoader.isLoading()){
            state.hideAll();
            state.hideAllShowContent();
            adapter.buildItems();
        }
    }

    @Override
    public void showError(Throwable throwable) {
        if(dataLoader.isLoading()){
            state.hideAll();
            state.hideAllShowContent();
            state.showMessage(LocalizationLookup.getString("nl.message.serverisnotavailable"));
        }
    }

    @Override
    public void showError(String error) {
        if(dataLoader.isLoading()){
            state.hideAll();
            state.hideAllShowContent();
            state.showMessage(error);
        }
    }
}
