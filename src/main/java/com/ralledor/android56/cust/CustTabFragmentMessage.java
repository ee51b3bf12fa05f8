/*
 * Shows a two-tab, paged list of push messages fetched from a remote service, keeping the loaded
 * rows of each tab in a map keyed by tab id. A tab change or a scroll that reaches the list footer
 * builds a JSON request with the tab id, message type, offset and page size and passes it to
 * LoadData. LoadData makes the OrderDao call on a worker thread and posts the reply to the
 * main-looper handler. The handler appends the page to the tab's rows, advances offset and
 * rebuilds the adapter. The paging fields and the isUpPullLoad flag are read and written by the
 * tab listener, scroll listener, loader and handler, all on the main thread; only the service call
 * runs elsewhere.
 */
package com.ralledor.android56.cust;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.ralledor.android56.dao.OrderDao;
import com.ralledor.android56.pushmsg.MessageListAdapter;
import com.ralledor.android56.util.DatetimeHelper;
import com.ralledor.android56.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the list's scroll listener in onCreateView; that is how the footer-triggered page
 * loads start.
 */
public class CustTabFragmentMessage extends Fragment implements AbsListView.OnScrollListener{
	private View mainLayout;

	private ListView listView;
	private TextView findNothing;
	private View footerMoreView;
	private ProgressDialog progressDialog;
	/**
	 * True while a footer-triggered page load is pending; it picks whether the footer or the
	 * progress dialog signals loading, and blocks a second footer load until the reply arrives.
	 */
	private boolean isUpPullLoad;
	/**
	 * Built in onCreateView with the handler, so the fragment cannot load data before its view
	 * exists.
	 */
	OrderDao dataDao;
	
	/**
	 * Sent as "rows" in every request, so each page asks for at most five messages.
	 */
	private int rows = 5;// 分页步进数
	/**
	 * Advanced by the number of rows each reply returns, so it equals the number of rows loaded
	 * for the current tab. It is reset to 0 on every tab change because it is shared by both tabs.
	 */
	private int offset = 0;// 分页起始位置
	/**
	 * Compared with offset to decide whether another page exists.
	 */
	private int totalRows = 0;// 总记录数
	private int pageRows = 0;// 当前页面获取到的记录数
	/**
	 * Index of the last visible list row, footer included, updated by onScroll.
	 */
	private int lastItemIndex = 0;

	/**
	 * Tab id to the rows loaded so far for that tab; a tab change replaces the tab's list with an
	 * empty one so its first page starts clean.
	 */
	Map<String, List<Map<String, Object>>> datas;
	private String currTabId;
	/**
	 * False during the TabHost setup in onCreateView, so the first setCurrentTab call does not
	 * start a load.
	 */
	private boolean needTriggerTabChangeEvent;
	
	/**
	 * Starts a fresh first-page load for the chosen tab, rebuilding that tab's request from
	 * scratch.
	 */
	private TabHost.OnTabChangeListener onTabChangedListener = new TabHost.OnTabChangeListener() {
        public void onTabChanged(String tabId) {
        	if(needTriggerTabChangeEvent){
	            currTabId = tabId;
				try {
					offset = 0;
					datas.put(currTabId, new ArrayList<Map<String,Object>>());
					JSONObject param = new JSONObject();
					param.put("type",tabId);
					// "dynamic" asks for msg_type 2 and "other" for msg_type 5, both with
					// from_type 0; any other tab id sends neither key.
					if (tabId.equals("dynamic")){
						param.put("msg_type", "2");
						param.put("from_type", "0");
					} else if (tabId.equals("other")){
						param.put("msg_type", "5");
						param.put("from_type", "0");
					}
					// offset was just set to 0, so this always requests the first page.
					param.put("offset", offset);
					param.put("rows", rows);
					LoadData(param);
				} catch (JSONException e) {
					Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
        	}
        }
    };
	
	/**
	 * Runs on the main looper, because the worker thread posts its result here. 407 carries the
	 * result map and 406 carries an error message; the data's "type" names the tab it was loaded
	 * for.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		// The 407 reply carries the service result map as msg.obj, which must be cast back to a
		// map.
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// A reply for a tab that is no longer selected is dropped; that tab reloads when chosen.
			if (!currTabId.equals(msg.getData().getString("type"))) {
				return;
			}
			// Undoes whichever loading indicator LoadData showed: the footer for a scroll load,
			// otherwise the progress dialog.
			if (isUpPullLoad){
				isUpPullLoad = false;
				footerMoreView.setVisibility(View.GONE);
			} else {
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
			}
			if (msg.what == 407){//主通道处理json
				JSONArray jsonArray;
				Map<String, Object> rstMap = (Map<String, Object>) msg.obj;
				// Kept so the list can be scrolled back to the first new row after the adapter is
				// rebuilt.
				int preOffset = offset;
				// "totalRecords" may be any object; its string form must parse as an int, or this
				// throws.
				totalRows = Integer.parseInt(rstMap.get("totalRecords").toString());
				jsonArray = (JSONArray) rstMap.get("list");
				pageRows = jsonArray.length();
				// Example: with offset 5 and a five-row page, offset becomes 10 and preOffset
				// stays 5.
				offset += pageRows;
				// The list can be missing if no tab change has created it, so one is made and
				// stored here.
				List<Map<String, Object>> listItems = datas.get(currTabId);
				if (listItems == null){
					listItems = new ArrayList<Map<String, Object>>(); // 填充数据源
					datas.put(currTabId, listItems);
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						listItems.add(Util.toMap(jsonArray.getJSONObject(i)));
					} catch (JSONException e) {
						Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
						e.printStackTrace();
						return;
					}
				}
				// A new adapter is built over the whole accumulated list, which resets the scroll
				// position; hence the setSelection call that follows.
				MessageListAdapter listAdapter = new MessageListAdapter(getActivity(), listItems);
				listView.setAdapter(listAdapter);
				listView.setSelection(preOffset);
				// The empty-result text is shown only when the tab has no rows at all, not when a
				// later page is empty.
				if (listItems.size() > 0){
					findNothing.setVisibility(View.GONE);
				} else {
					findNothing.setVisibility(View.VISIBLE);
				}
			} else {
				// A 406 reply without an error text still shows a default failure message.
				if (msg.obj == null){
					msg.obj = "获取消息失败！";
				}
				Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_LONG).show();
			}
		}

	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mainLayout = inflater.inflate(R.layout.cust_main_fragment_message,container, false);
		listView = (ListView) mainLayout.findViewById(R.id.lv_tab_common_list);
		findNothing = (TextView) mainLayout.findViewById(R.id.tv_tab_common_nothing);
		// 构造一个LinearLayout用于容纳footerview中的view，并作为footerview添加到list中
		LinearLayout parentView = new LinearLayout(getActivity());
		footerMoreView = inflater.inflate(R.layout.lb_item_load_more, null);
		parentView.addView(footerMoreView);
		// The footer is wrapped in a LinearLayout so that hiding the footer view inside it does
		// not remove the footer row from the list, which keeps its index equal to offset.
		listView.addFooterView(parentView);
		listView.setOnScrollListener(this);
		// The DAO is given the handler; results reach the UI only through the message this
		// fragment posts to it.
		dataDao = new OrderDao(getActivity(), handler);
		needTriggerTabChangeEvent = false;
		isUpPullLoad = false;
		offset = 0;
		totalRows = 0;
		pageRows = 0;
		// Paging state is reset each time the view is created, so a recreated view starts from the
		// first page.
		datas = new HashMap<String, List<Map<String, Object>>>();
		TabHost tabs = (TabHost)mainLayout.findViewById(R.id.th_message);
        // setup() must come before addTab when the TabHost is found in a layout rather than in a
        // TabActivity.
        tabs.setup();
        
        View tabDynamic = inflater.inflate(R.layout.lb_item_message_tab, null);
        ((TextView)tabDynamic.findViewById(R.id.tv_message_tab_title)).setText("货物动态");
        View tabOther = inflater.inflate(R.layout.lb_item_message_tab, null);
        ((TextView)tabOther.findViewById(R.id.tv_message_tab_title)).setText("其他消息");
        
        tabs.addTab(tabs.newTabSpec("dynamic").setIndicator(tabDynamic).setContent(R.id.ll_tab_common));
        tabs.addTab(tabs.newTabSpec("other").setIndicator(tabOther).setContent(R.id.ll_tab_common));
        
        tabs.setOnTabChangedListener(onTabChangedListener);
        // 先切到另一页再切回首页，以触发首页的加载
        tabs.setCurrentTab(1);
        // The listener was installed while this flag was false, so switching to tab 1 only moved
        // the selection; the switch back to tab 0 is what loads the "dynamic" tab.
        needTriggerTabChangeEvent = true;
        tabs.setCurrentTab(0);
    	// The listener has already set this while handling the switch to tab 0; the line sets the
    	// same value again.
    	currTabId = "dynamic";
		return mainLayout;
	}
	
	
	/**
	 * 异步加载web后台数据入口
	 * @param param
	 */
	private void LoadData(JSONObject param) {
		try {
			// Only a non-scroll load shows the blocking dialog; a scroll load relies on the footer
			// the caller made visible.
			if (!isUpPullLoad){
				progressDialog = ProgressDialog.show(getActivity(), "", "正在加载消息...", true);
			}
			// Every call creates a new single-thread executor, shut down once its one task is done.
			// The service call runs off the main thread.
			ExecutorService executorService = Executors.newSingleThreadExecutor();
			executorService.submit(new Runnable() {
				@Override
				public void run() {
					// Runs on the worker thread; the last argument is the message OrderDao is
					// given for a failed call.
					Map<String, Object> resultMap = dataDao.serviceInvoke("api.MessageService", "queryForPushMsgLogs", param, "加载消息列表失败!请稍后重试或联系技术支持！");
					Message msg = new Message();
					// The tab id rides along with the reply so the handler can drop replies for a
					// tab that is no longer shown.
					msg.getData().putString("type", param.optString("type"));
					// A result holding "error_msg" becomes a 406 carrying that text; anything else
					// is passed whole as 407.
					if (resultMap.containsKey("error_msg")) {
						msg.what = 406;
						msg.obj = resultMap.get("error_msg");
					} else {
						msg.what = 407;
						msg.obj = resultMap;
					}
					// Sends the reply to the main-looper handler, since the views may only be
					// touched from the main thread.
					handler.sendMessage(msg);
				}
			});
			executorService.shutdown();
		} catch (Exception e) {
			if (isUpPullLoad){
				isUpPullLoad = false;
				footerMoreView.setVisibility(View.GONE);
			} else {
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
			}
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 最后一个可见条目的索引值 == lastItemIndex && 滚动停止
		if (lastItemIndex == offset && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isUpPullLoad) { 
			// Example: with 12 records, pages of 5, 5 and 2 bring offset to 12, and the next
			// scroll to the footer shows this toast instead of loading.
			if (offset == totalRows){// 所有数据都已加载
				Toast.makeText(getActivity(), "已经是最后一页了！", Toast.LENGTH_LONG).show();
			} else {// 加载下一页
				footerMoreView.setVisibility(View.VISIBLE);
				try {
					JSONObject param = new JSONObject();
					param.put("type", currTabId);
					if (currTabId.equals("dynamic")){
						param.put("msg_type", "2");
						param.put("from_type", "0");
					} else if (currTabId.equals("other")){
						param.put("msg_type", "5");
						param.put("from_type", "0");
					}
					param.put("offset", offset);
					param.put("rows", rows);
					// Set before LoadData so that call skips the dialog and the handler hides the
					// footer when the reply arrives.
					isUpPullLoad = true;
					LoadData(param);
				} catch (JSONException e) {
					Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Example: first visible row 2 and four visible rows give lastItemIndex 5.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// 计算最后可见条目的索引值
		lastItemIndex = firstVisibleItem + visibleItemCount - 1;
	}

	private Map<String,Object> getData()
	{
		JSONArray jsonArray = new JSONArray();
		try{
			JSONObject json ;
			if(("all".equals(currTabId) && offset==0) || "urge".equals(currTabId)){
				json = new JSONObject();
				json.put("id", "1");
				json.put("title", "1.全国首款习近平重要讲话APP上线");
				json.put("from_org_name", "网易新闻");
				json.put("created", DatetimeHelper.DateOfString("2015-04-01 22:36:20").getTime());
				json.put("content", "在新媒体发展的潮流下，理论学习也将通过新平台走向大众。在国家互联网信息办公室的支持下，由中央党校中国干部学习网研发的“学习中国”APP近期悄然上线，该软件的主打内容则是习近平系列讲话和相关著作。");
				json.put("read_flag", "0");
				jsonArray.put(json);
				
				json = new JSONObject();
				json.put("id", "2");
				json.put("title", "2.缅甸就缅军机炸弹致中国边民伤亡事件正式道歉");
				json.put("from_org_name", "新浪新闻");
				json.put("created", DatetimeHelper.DateOfString("2015-03-31 10:36:20").getTime());
				json.put("content", "王毅表示，3月13日缅甸军机炸弹造成中国边民伤亡。中方多次向缅方表明了我们的严正立场。通过联合实地调查和多轮会谈，目前事件的经纬和责任已认定清楚。希望缅方认真对待，妥善处理，以维护中缅边境稳定和中缅关系大局。");
				json.put("read_flag", "1");
				jsonArray.put(json);
				
				json = new JSONObject();
				json.put("id", "3");
				json.put("title", "3.深圳中院副院长被查 系已落马政法委原书记亲家");
				json.put("from_org_name", "今日头条");
				json.put("created", DatetimeHelper.DateOfString("2015-03-30 13:18:20").getTime());
				json.put("content", "官网内容显示，黄常青为深圳中院党组成员、副院长、审判委员会专职委员，主要工作是协助院长分管民事审判庭、商事审判庭、房地产审判庭、劳动争议审判庭、办公室、市法官培训中心。");
				json.put("read_flag", "1");
				jsonArray.put(json);
				
				json = new JSONObject();
				json.put("id", "4");
				json.put("title", "4.德翼坠机第二个黑匣子被找到");
				json.put("from_org_name", "中华网");
				json.put("created", DatetimeHelper.DateOfString("2015-03-29 15:45:20").getTime());
				json.put("content", "德国之翼坠毁客机的第二个黑匣子，即飞行数据记录仪被搜寻人员找到。调查人员希望能通过这一黑匣子找到更多线索，分析空难的原因。");
				json.put("read_flag", "0");
				jsonArray.put(json);
			}
			
			if("all".equals(currTabId) || "head".equals(currTabId)){
			
				if(("all".equals(currTabId) && offset==0) || "head".equals(currTabId)){
					json = new JSONObject();
					json.put("id", "5");
					json.put("title", "5.日媒称越共总书记访华将磋商南海问题");
					json.put("from_org_name", "这是一个超长的新闻来源地，还不够长？");
					json.put("created", DatetimeHelper.DateOfString("2015-04-02 21:06:20").getTime());
					json.put("content", "报道称，今年正值越南战争结束40周年，也是美越邦交正常化20周年，阮富仲计划实现越共总书记的首次访美。");
					json.put("read_flag", "0");
					jsonArray.put(json);
				}
				
				if(("all".equals(currTabId) && offset>0) || "head".equals(currTabId)){
					json = new JSONObject();
					json.put("id", "6");
					json.put("title", "6.天津检察机关依法对周永康案提起公诉");
					json.put("from_org_name", "网易新闻");
					json.put("created", DatetimeHelper.DateOfString("2015-03-28 14:36:20").getTime());
					json.put("content", "中共中央政治局原常委、中央政法委原书记周永康涉嫌受贿、滥用职权、故意泄露国家秘密一案，由最高人民检察院侦查终结，经依法指定管辖，移送天津市人民检察院第一分院审查起诉。4月3日，天津市人民检察院第一分院向天津市第一中级人民法院提起公诉。");
					json.put("read_flag", "1");
					jsonArray.put(json);
				}
				
			}
			
			if(("all".equals(currTabId) && offset>0) || "site".equals(currTabId)){
				json = new JSONObject();
				json.put("id", "7");
				json.put("title", "7.阿里健康试水医疗检验O2O");
				json.put("from_org_name", "国际新闻在线");
				json.put("created", DatetimeHelper.DateOfString("2015-04-01 21:33:20").getTime());
				json.put("content", "4月1日，阿里健康在杭州宣布，与浙江迪安诊断技术股份有限公司达成战略合作框架协议，在建立长期战略合作关系的基础上，共同探索“独立检验机构互联网运作模式”。");
				json.put("read_flag", "1");
				jsonArray.put(json);
				
				json = new JSONObject();
				json.put("id", "8");
				json.put("title", "8.高拉特为妻子庆生大秀恩爱");
				json.put("from_org_name", "凤凰中文网");
				json.put("created", DatetimeHelper.DateOfString("2015-03-27 17:22:20").getTime());
				json.put("content", "恒大外援高拉特早在18岁就成家，他和妻子黛安的感情非常和睦。戴安生日当天，高拉特在自己的社交网络上发布了和戴安的合影并祝她生日快乐。");
				json.put("read_flag", "0");
				jsonArray.put(json);
				
				json = new JSONObject();
				json.put("id", "9");
				json.put("title", "9.陈露透视装露玉背助阵冠军之夜");
				json.put("from_org_name", "腾讯新闻");
				json.put("created", DatetimeHelper.DateOfString("2015-03-29 16:56:20").getTime());
				json.put("content", "2009年6月26日，对于一个时代来说，这是无比悲伤的一天。成群结队的美国民众在加州大学罗纳德里根医疗中心的门口悼念一代天王迈克尔-杰克逊，这位流行乐历史上的图标人物因心脏病发突然辞世，普天同悲。");
				json.put("read_flag", "1");
				jsonArray.put(json);	
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
		
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		rtnMap.put("totalRecords", "all".equals(currTabId) ? "9": Integer.toString(jsonArray.length()));
		rtnMap.put("list", jsonArray);
		return rtnMap;
	}

	

}
