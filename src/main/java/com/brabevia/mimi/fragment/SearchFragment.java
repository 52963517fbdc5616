/*
 * Searches by keyword within one of five categories, lists the results and opens the matching
 * detail screen when a row is tapped. The popup sets mSearchType to "1" to "5". Pressing search
 * clears the list, copies that value into mResultType and posts the keyword. userDoInUI then
 * appends the parsed reply to mSearchDatas, which the inline adapter draws. Row drawing and click
 * routing use mResultType, so picking another category after a search does not change how the
 * current results behave. Pull refresh and load more are switched off, and their callbacks do
 * nothing.
 */
package com.brabevia.mimi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.R;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.SearchDataModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.util.ScreenSizeUtils;
import com.brabevia.mimi.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseListFragment implements XListView.IXListViewListener {
    /**
     * The only request tag this fragment issues; userDoInUI ignores any other.
     */
    private final static int ASYNC_SEARCH = 0;
    @ViewInject(R.id.not_found)
    private LinearLayout not_found;
    @ViewInject(R.id.back)
    private ImageView back;
    @ViewInject(R.id.popup_search_type)
    private TextView popup_search_type;
    @ViewInject(R.id.to_search)
    private ImageView to_search;
    @ViewInject(R.id.et_kw)
    private EditText et_kw;
    @ViewInject(android.R.id.list)
    private XListView xListView;
    /**
     * Backing list shared by the adapter and the click handler; it is cleared at each search and
     * filled from the reply.
     */
    private List<SearchDataModel> mSearchDatas = new ArrayList<SearchDataModel>();
    private ListPopupWindow mPopupSearchType;
    /**
     * Category picked in the popup, as the menu position plus one; it starts at "1", the first
     * entry of searchTypes.
     */
    private String mSearchType = "1";
    /**
     * Category of the results on screen, fixed when the search is pressed; it decides both the row
     * layout and which detail screen a tap opens.
     */
    private String mResultType = "1";
    /**
     * Order matters: index i becomes type code i + 1, so index 2 is sent as "3".
     */
    String[] searchTypes = new String[]{"店铺", "圈子", "活动", "套餐", "商品"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_fragment, null);
        ViewUtils.inject(this, view);
        // Both pull actions are disabled, so onRefresh and onLoadMore are never needed.
        xListView.setPullRefreshEnable(false);
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);

        initPopupSearchType();
        addListener();

        // mSearchAdapter is created as a field initializer, so it already exists when it is
        // attached here.
        xListView.setAdapter(mSearchAdapter);
        return view;
    }

    private void addListener() {

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        popup_search_type.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPopupSearchType.show();
            }
        });

        to_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Old results are cleared and the not-found view hidden before the request, so
                // nothing stale shows while it loads.
                mSearchDatas.clear();
                mSearchAdapter.notifyDataSetChanged();
                mResultType = mSearchType;
                xListView.setVisibility(View.VISIBLE);
                not_found.setVisibility(View.GONE);
                Editable kw = et_kw.getText();
                // Whitespace-only input is rejected, but the untrimmed text is what gets sent as
                // kw.
                if (kw != null && !"".equals(kw.toString().trim())) {
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("kw", kw.toString());
                    params.addBodyParameter("searchBoxType", mSearchType);
                    loadData(ASYNC_SEARCH, HttpRequest.HttpMethod.POST, "http://api.service.example/mobile/search/index", params, true, true);
                } else {
                    showToast("搜索关键字不能为空！");
                }
            }
        });
    }

    // ListView 点击事件
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The detail fragment is named by class in FRAGMENT_CLASS_NAME, and the id travels
        // differently per type: types 1, 4 and 5 put it straight in as id, type 2 wraps it in a
        // FRAGMENT_ARGUMENTS bundle under TAG_ARG_CIRCLE_ID, and type 3 merges a bundle holding id
        // into the extras.
        Intent intent = new Intent(getActivity(), FragmentContainerActivity.class);
        if ("1".equals(mResultType)) {
            intent.putExtra("FRAGMENT_CLASS_NAME", StoreDetailFragmentNew.class.getName());
            // Click positions run one ahead of the data, so tapped position 1 reads mSearchDatas
            // index 0.
            intent.putExtra("id", mSearchDatas.get(position - 1).getSearchBoxId());
        } else if ("2".equals(mResultType)) {
            intent.putExtra("FRAGMENT_CLASS_NAME", CircleDetailFragment.class.getName());
            Bundle args = new Bundle();
            args.putString("TAG_ARG_CIRCLE_ID", mSearchDatas.get(position - 1).getSearchBoxId());
            intent.putExtra("FRAGMENT_ARGUMENTS", args);
        } else if ("3".equals(mResultType)) {
            intent.putExtra("FRAGMENT_CLASS_NAME", ActDetailFragmentNew.class.getName());
            Bundle args = new Bundle();
            args.putString("id", mSearchDatas.get(position - 1).getSearchBoxId());
            intent.putExtras(args);
        } else if ("4".equals(mResultType)) {
            intent.putExtra("FRAGMENT_CLASS_NAME", ComboDetailFragmentNew.class.getName());
            intent.putExtra("id", mSearchDatas.get(position - 1).getSearchBoxId());
        } else if ("5".equals(mResultType)) {
            intent.putExtra("FRAGMENT_CLASS_NAME", ProductDetailFragmentNew.class.getName());
            intent.putExtra("id", mSearchDatas.get(position - 1).getSearchBoxId());
        }

        startActivity(intent);
    }

    private void initPopupSearchType() {
        mPopupSearchType = new ListPopupWindow(getActivity());
        mPopupSearchType.setAnchorView(et_kw);
        // 100 dp is converted to pixels for this screen's density.
        mPopupSearchType.setWidth(ScreenSizeUtils.dip2px(getActivity(), 100));
        mPopupSearchType.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupSearchType.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.search_type_popup_bg));
        // A modal ListPopupWindow takes input focus while it is shown.
        mPopupSearchType.setModal(true);
        mPopupSearchType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup_search_type.setText(searchTypes[position]);
                // For example, tapping the fifth entry (position 4) sets mSearchType to "5".
                mSearchType = (position + 1) + "";
                mPopupSearchType.dismiss();
            }
        });
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.search_type_popup_item, searchTypes);
        mPopupSearchType.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void userDoInUI(int async_tag, Object result, HttpTask httpTask, CommonRespInfo commonRespInfo) {
        if (async_tag == ASYNC_SEARCH) {
            if (commonHandleHttpError(httpTask, commonRespInfo)) {
                try {
                    // A reply that fails to parse falls into the catch below, which shows the
                    // server's respMsg.
                    List<SearchDataModel> list = JSON.parseArray(commonRespInfo.data, SearchDataModel.class);
                    // The list was cleared when the search started, so after this it holds just
                    // this reply.
                    mSearchDatas.addAll(list);
                    // An empty result hides the list and shows the not-found view in its place.
                    if (mSearchDatas == null || mSearchDatas.size() == 0) {
                        xListView.setVisibility(View.GONE);
                        not_found.setVisibility(View.VISIBLE);
                    } else {
                        xListView.setVisibility(View.VISIBLE);
                        mSearchAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    showToast(commonRespInfo.respMsg);
                }

            }
        }

    }

    private BaseAdapter mSearchAdapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows reuse convertView and keep their views in a ViewHolder on the tag, so a new
            // holder is made only for newly inflated rows.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.search_adapter, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            SearchDataModel dataModel = mSearchDatas.get(position);
            holder = (ViewHolder) convertView.getTag();
            // Results of type "1" show only the name; every other type adds the store name in
            // parentheses.
            if ("1".equals(mResultType)) {
                holder.name.setText(dataModel.getSearchBoxName());
                holder.store_name.setText("");
            } else {
                holder.name.setText(dataModel.getSearchBoxName());
                holder.store_name.setText("  (" + dataModel.getStoreName() + ")");
            }
            // storeType "1", "3" and "2" each pick an icon; any other value clears the image so a
            // reused row does not keep an earlier icon.
            if ("1".equals(dataModel.getStoreType())) {
                holder.img.setImageResource(R.drawable.tag_ktv);
            } else if ("3".equals(dataModel.getStoreType())) {
                holder.img.setImageResource(R.drawable.tag_bar);
            } else if ("2".equals(dataModel.getStoreType())) {
                holder.img.setImageResource(R.drawable.tag_night_club);
            } else {
                holder.img.setImageDrawable(null);
            }

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // The item id is just the position.
            return position;
        }

        @Override
        public Object getItem(int position) {
            return mSearchDatas.get(position);
        }

        @Override
        public int getCount() {
            // The null check returns 0 rather than failing if the list is absent.
            return mSearchDatas == null ? 0 : mSearchDatas.size();
        }

        class ViewHolder {
            @ViewInject(R.id.name)
            private TextView name;
            @ViewInject(R.id.store_name)
            private TextView store_name;
            @ViewInject(R.id.img)
            private ImageView img;

            public ViewHolder(View view) {
                ViewUtils.inject(this, view);
            }
        }

    };

}
