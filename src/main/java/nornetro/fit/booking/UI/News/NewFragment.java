/*
 * Shows the selected gym's news in a RecyclerView over the shared list
 * NorneTroApplication.gymNews. Each onResume calls getData. getData shows MainActivity's progress
 * dialog and posts the selected customer and gym ids to appGetGymNews. On a ResponseData it
 * replaces the shared list, switches between the list and the empty-state text, and hands the list
 * to the adapter. Any other answer shows the server-error toast and keeps what is already
 * displayed.
 */
package nornetro.fit.booking.UI.News;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.Objects;

import nornetro.fit.booking.Adapter.NewsAdapter;
import nornetro.fit.booking.NorneTroApplication;
import nornetro.fit.booking.Model.ResponseData;
import nornetro.fit.booking.Model.SendDataObject;
import nornetro.fit.booking.R;
import nornetro.fit.booking.UI.MainActivity;
import nornetro.fit.booking.Util.DownloadTask;
import nornetro.fit.booking.Util.Helper;
import nornetro.fit.booking.View.MyLinearLayoutManager;
import nornetro.fit.booking.View.SimplePaddingDecoration;

/**
 * Lists the selected gym's news, fetched again on every resume and on MainActivity's reload.
 */
public class NewFragment extends Fragment {
    /**
     * Shown in place of the list when the fetched news are null or empty.
     */
    private View no_data_tv;
    private RecyclerView news_rv;
    private NewsAdapter mAdapter;

    public static NewFragment newInstance() {
        NewFragment fragment = new NewFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_news, container, false);
        no_data_tv = v.findViewById(R.id.no_data_tv);
        news_rv = v.findViewById(R.id.news_rv);
        news_rv.setLayoutManager(new MyLinearLayoutManager(getActivity()));
        news_rv.addItemDecoration(new SimplePaddingDecoration(Objects.requireNonNull(getActivity())));
        // The adapter starts with whatever gymNews holds from an earlier fetch, or with null. Old
        // items can therefore show until the reply of the fetch in onResume replaces them.
        mAdapter = new NewsAdapter(getActivity(), NorneTroApplication.gymNews);
        news_rv.setAdapter(mAdapter);
        return v;
    }

    /**
     * Fetching on every resume also refreshes the list when the user comes back from another
     * screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        getData();
    }

    public void getData() {
        SendDataObject data = new SendDataObject();
        // The selected gym, which a news notification sets without storing it.
        data.customerId = NorneTroApplication.getSelectGym().customerData.id;
        data.gymId = NorneTroApplication.getSelectGym().gymData.gymId;
        ((MainActivity) Objects.requireNonNull(getActivity())).showProgressDialog(true);
        DownloadTask.getInstance().appGetGymNews(getActivity(), data, o -> {
            // A reply after the page left its activity (the phone was turned) is dropped; the
            // page asks again when it resumes.
            if (!isAdded()) return;
            ((MainActivity) Objects.requireNonNull(getActivity())).showProgressDialog(false);
            if (o instanceof ResponseData) {
                NorneTroApplication.gymNews = ((ResponseData) o).gymNews;
                // A null list and an empty list both count as no news. For example, a reply
                // without gymNews shows the no-data text and hides the list.
                boolean isEmpty = NorneTroApplication.gymNews == null || NorneTroApplication.gymNews.size() < 1;
                no_data_tv.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                news_rv.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                // Called after the visibility switch, with the same list that was just stored,
                // which may be null.
                mAdapter.setData(NorneTroApplication.gymNews);
                // Shown news counts as seen, so MainActivity.getNewsData prompts only for changed news.
                Helper.checkNewsMD5(new Gson().toJson(NorneTroApplication.gymNews));
            } else {
                // getActivity is still attached here, because isAdded was checked above.
                Helper.showServerError(getActivity());
            }
        });
    }
}
