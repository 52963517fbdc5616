/*
 * Shows a fixed "about us" screen. onCreateView inflates the layout, binds the annotated views
 * with xUtils injection, sets up the title bar, then builds a constant HTML string and loads it
 * into the web view. The title bar's back button finishes the hosting activity, and the HTTP
 * result callback does nothing.
 */
package com.brabevia.mimi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.WebviewInstrumentation;
import com.brabevia.mimi.R;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;

/**
 *@Description 关于我们
 */
@Instrumented
public class SettingAboutUsFragment extends BaseFragment{
	// 控件声明
	private TitleBarViewControllerNew titleBarViewControllerNew;
	/**
	 * Both annotated fields stay null until ViewUtils.inject runs in onCreateView.
	 */
	@ViewInject(R.id.topbar)
	private View titleBarView;
	@ViewInject(R.id.wv_about_us)
	private WebView wv_about_us;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root element's layout attributes from XML are not
		// applied against the container.
		View contentView = inflater.inflate(R.layout.setting_about_us, null);
		
		// Must run before initTitleBar, which wraps titleBarView and would otherwise receive null.
		ViewUtils.inject(this, contentView);
		initTitleBar();

		// Each block is a dark grey paragraph. The eight non-breaking spaces give a first-line
		// indent, since HTML collapses ordinary spaces.
		StringBuilder htmlStr = new StringBuilder();
		htmlStr.append("<p style='color:#333333'>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;示例数码集团旗下欢唱汇(www.karaoke.example)，是中国K歌娱乐领域为顾客和商业门店提供互动服务的专业平台。欢唱汇为网友提供KTV娱乐商业门店（商户）信息及消费优惠等信息服务，为KTV娱乐商业门店提供自主、高效、无缝的增值营销通道，同时提供团购、电子会员卡及KTV预订等O2O（Online To Offline）交易服务。欢唱汇依托全国各地几万家KTV、酒吧门店的优势资源，经过充分整合的客户端资源和独特的线上线下互动消费体验，成为绿色、便捷、低价、增值、高效的网上平台。</p>");

		htmlStr.append("<p style='color:#333333'>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;欢唱汇以提升大众生活品质为己任，以追求完美健康生活为目标，以传承弘扬中华音乐文化为宗旨，为用户提供诚信、安全、实惠、方便的在线消费新体验，全力打造中国领先的本地娱乐生活信息及交易平台，打造中国最大、最好玩的K歌娱乐互动平台。</p>");

		htmlStr.append("<p style='color:#333333'><b>★ 全新电子商务模式</b><br />&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;欢唱汇打造的移动互联平台具有独创性的商业模式。该模式可以极大满足消费者诸如线上查询、预订、支付、交友、游戏、自由的愿望，同时让KTV商业门店拥有灵活的商品经营方式，快速建立自己的绿色高速营销通道，真正实现消费者自主购买，经营者自主销售的共赢体系。 </p>");

		htmlStr.append("<p style='color:#333333'><b>★ 创业者的发展平台</b><br />&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;随着市场经济的不断发展，衍生出了很多的创业者，小规模创业者的资源很不齐备，在激烈的市场竞争中难以抵御风险。<br /><br />&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;欢唱汇用一种独特的营销模式极大地提高了创业者的成功概率，为更多的人提供了零投入的创业平台。在欢唱汇，您可以更好的进行资源互补和交流，在零风险的情况下创业，在获得丰厚回报的同时也能充分享受到创业独有的乐趣。</p>");

		htmlStr.append("<p style='color:#333333'><b>★ 企业的高速营销通道</b><br />&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;在欢唱汇平台，建设一条高速绿色营销通道的投入相比传统营销方式几乎为零。企业可以通过这里独特的营销模式轻松地拥有一大批稳固的消费群体，在扩大营销通路的同时有效降低销售成本。通过欢唱汇平台，消费者的声音也可以在最短的时间反馈给企业，大大提高了企业的服务效率，从而降低服务成本。 </p>");

		htmlStr.append("<p style='color:#333333'><b>★ 实时互动，独立第三方消费点评</b><br />&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;欢唱汇让企业站在了市场经济的最前沿。在独特的商业模式下，企业可以真正实现网上和网下相结合，企业与消费者之间实时互动的经营理念。而独立的第三方消费点评方式，为顾客选择提供客观公允的依据，同时有助于企业不断提升服务品质。</p>");


		if (!(wv_about_us instanceof WebView)) {
			wv_about_us.loadDataWithBaseURL(null, htmlStr.toString(), "text/html", "utf-8", null);
		} else {
			// Loads the string with no base URL and no history URL. It declares utf-8 so the
			// Chinese text decodes correctly.
			WebviewInstrumentation.loadDataWithBaseURL(wv_about_us, null, htmlStr.toString(), "text/html", "utf-8", null);
		}
		
		return contentView;
	}

	/**
	 * Left empty because this screen issues no HTTP tasks.
	 */
	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask,
			BaseFragment.CommonRespInfo commonRespInfo) {
	}

	/**
	 * @Description 初始化标题栏
	 */
	private void initTitleBar() {
		titleBarViewControllerNew = new TitleBarViewControllerNew(titleBarView);
		// Hides every title bar element first, so only the title and back button set below end up
		// visible.
		titleBarViewControllerNew.goneAllViews();

		titleBarViewControllerNew.title.setText("关于我们");
		titleBarViewControllerNew.title.setVisibility(View.VISIBLE);

		titleBarViewControllerNew.back.setVisibility(View.VISIBLE);
		titleBarViewControllerNew.back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the whole activity rather than popping just this fragment. It relies on
				// the fragment still being attached when the click arrives.
				getActivity().finish();
			}
		});
	}
}
