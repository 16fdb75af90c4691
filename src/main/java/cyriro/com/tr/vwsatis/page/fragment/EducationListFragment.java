/*
 * Lists education categories fetched from the server, and opens the chosen category's posts when a
 * row is tapped. onCreateView cancels the activity's running server requests, sets up the toolbar
 * and inflates a list layout. It then sends the "Category/GetAllCategories" request through the
 * activity's request builder. Only the success callback sets the adapter and the row click
 * listener. A click logs a select-content analytics event and replaces the home fragment container
 * with an EducationPostFragment for that category id. DataAdapter renders the response array, and
 * ViewHolder caches each cell's views.
 */
package cyriro.com.tr.vwsatis.page.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import cyriro.com.tr.vwsatis.framework.BaseFragment;
import cyriro.com.tr.vwsatis.framework.BlockUI;
import cyriro.com.tr.vwsatis.framework.ServerManager;
import cyriro.com.tr.vwsatis.home.activity.SecureHomeActivity;
import cyriro.com.tr.vwsatis.page.models.response.EducationCategoryResponseDTO;
import cyriro.com.tr.vwtasatis.R;
import cyriro.com.tr.vwtasatis.components.textviews.BaseTextView;

public class EducationListFragment extends BaseFragment {

    ListView listView;
    private DataAdapter adapter;
    private FirebaseAnalytics firebaseAnalytics;

    public static EducationListFragment newInstance() {
        EducationListFragment fragment = new EducationListFragment();
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SecureHomeActivity activity = (SecureHomeActivity) getActivity();

        // With no attached activity, the base view is returned and no request is sent.
        if (activity == null)
            return super.onCreateView(inflater, container, savedInstanceState);

        super.onCreateView(inflater, container, savedInstanceState);

        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        firebaseAnalytics.setCurrentScreen(getActivity(), getString(R.string.analytics_screen_name_education_list), null);

        // Requests still running from the previous screen are cancelled before this screen starts
        // its own request.
        activity.cancelAllExecutingServerRequests();
        activity.getToolbar().setNavigationIcon(R.drawable.ic_navigation_back);
        activity.setTitle("Eğitimler");

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.layout_fragment_survey_list, container, false);

        listView = (ListView) view.findViewById(R.id.survey_list);

        // The ListView has no adapter and no click listener until this request succeeds. If it
        // never succeeds, the list stays empty and taps do nothing.
        activity.new Request<EducationCategoryResponseDTO[]>("Category/GetAllCategories", EducationCategoryResponseDTO[].class).blockUI(BlockUI.CONTENT_NOT_READY)
                .successListener(new ServerManager.SuccessListener<EducationCategoryResponseDTO[]>() {
                    @Override
                    public void onSuccess(final EducationCategoryResponseDTO[] response) {
                        adapter = new DataAdapter(response);
                        listView.setAdapter(adapter);
                        //set click listener
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The position indexes the same array the adapter was built from,
                                // so a row and its selection always refer to the same category.
                                EducationCategoryResponseDTO selection = response[position];

                                Bundle params = new Bundle();
                                params.putInt(FirebaseAnalytics.Param.ITEM_ID, selection.getId());
                                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, getString(R.string.analytics_education));
                                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);


                                // Only the category id is handed to the next fragment. No other
                                // category data is passed on.
                                replaceFragment(EducationPostFragment.newInstance(selection.getId()),
                                        R.id.home_fragment_container);

                            }
                        });
                    }
                }).forView(view).get();

        activity.getToolbar().setVisibility(View.VISIBLE);

        this.setToolbarIconVisibility(ToolbarIconType.PROFILE);


        return view;
    }



    /**
     * Holds one cell's views so that a recycled row skips the findViewById lookups.
     */
    private static class ViewHolder {
        BaseTextView name;
        BaseTextView id;
        RelativeLayout clickableArea;
    }

    /**
     * Adapter over the category array in server order. Row N shows categories[N].
     */
    class DataAdapter extends BaseAdapter {
        private EducationCategoryResponseDTO[] categories;

        private DataAdapter(EducationCategoryResponseDTO[] categories) {
            this.categories = categories;
        }

        @Override
        public int getCount() {
            // A null response gives zero rows, so the list shows empty instead of throwing on the
            // length.
            return this.categories == null ? 0 : this.categories.length;
        }

        @Override
        public Object getItem(int position) {
            return this.categories[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }



        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final EducationCategoryResponseDTO category = this.categories[position];

            // A cell is inflated and given a new ViewHolder only when the list offers no recycled
            // view. A recycled view already carries its holder as its tag.
            if (view == null) {
                view = LayoutInflater.from(EducationListFragment.this.getActivity()).inflate(R.layout.view_survey_cell, null);

                ViewHolder holder = new ViewHolder();
                holder.name = (BaseTextView) view.findViewById(R.id.name);
                holder.id = (BaseTextView) view.findViewById(R.id.url);
                holder.clickableArea = (RelativeLayout) view.findViewById(R.id.survey_clickable_area);

                view.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) view.getTag();
            // The name goes through Html.fromHtml, so markup in a category name shows as formatted
            // text. The id is shown as a decimal string, for example 42 becomes "42".
            holder.name.setText(Html.fromHtml(category.getName()));
            holder.id.setText(Integer.toString(category.getId()));


            return view;
        }


    }
}
