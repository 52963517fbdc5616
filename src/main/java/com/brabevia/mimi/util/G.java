/*
 * Holds the string constants the app uses for backend addresses, response-code checks and saved
 * login keys; nothing here does I/O. Most addresses in Host are built by appending a path either
 * to HOST, which has no trailing slash, or to HOST_ADDR, which ends in "/mobile/". The two forms
 * give the same prefix, so HOST + "/mobile/group/x" and HOST_ADDR + "group/x" are the same
 * address. Final fields set from constant expressions are inlined into callers at compile time,
 * while the few non-final fields are read fresh and can be reassigned by any code. The nested
 * SharedPreferences class has the same simple name as Android's, so code using both must qualify
 * one of them.
 */
package com.brabevia.mimi.util;

/**
 * Cannot be subclassed and has only static nested holders, so callers reach values as G.Host.X,
 * G.RespCode.X and so on.
 */
public final class G
{

	/**
	 * Holds TERMINAL, the one value here that is neither an address, a response code nor a
	 * preference key.
	 */
	public static final class Const
	{
		/**
		 * A compile-time constant, so callers hold a copy of "1" and must be recompiled if it
		 * changes.
		 */
		public static final String TERMINAL = "1";
	}

	/**
	 * HOST 与请求路径
	 */
	public static final class Host
	{
		public static final String HOST = "http://api.backend.example";
		/**
		 * These non-final fields start as empty strings, not null, and keep that value until some
		 * code assigns them, so a read before assignment yields "".
		 */
		public static String URL_ORDER = "";
		public static String RETURN_URL_WX = "";
		public static String NOTICE_URL_AL = "";
		public static String NOTICE_URL_WX = "";
		/**
		 * Also non-final, but it starts with the same payment notice address that WX_NOTIFY_URL
		 * and URL_NOTIFY_URL hold as constants; reassigning it changes only this field, not those
		 * two.
		 */
		public static String URL_ORDER_WX = "http://pay.backend.example/order/payNotice";
		/**
		 * 消息列表
		 */
		public static final String MSG_LIST = HOST+"/mobile/msg";
		/**
		 * 系统消息列表
		 */
		public static final String MSG_SYSTEM_LIST = HOST + "/mobile/msg/systemList";
		/**
		 * 消息详情
		 */
		public static final String MSG_SYSTEM_MESSAGE_INFO = HOST + "/mobile/msg/msgInfo";
		/**
		 * 消息数量
		 */
		public static final String MSG_MSG_COUNT = HOST + "/mobile/msg/msgCount";
		/**
		 * 消息列表
		 */
		public static final String MSG_MSG_LIST = HOST + "/mobile/msg/msgList";
		/**
		 * 活动列表
		 */
		public static final String ACT_LIST = HOST + "/mobile/act/actList";
		/**
		 * 热门活动列表
		 */
		public static final String ASYNC_URL_HOTACT = HOST + "/mobile/act/actList";
		/**
		 * 活动详情url
		 */
		public static final String ACT_MORE_INFO = HOST + "/mobile/act/actMoreDetail";
		/**
		 * 活动留言
		 */
		public static final String ACT_LEAVE_MSG = HOST + "/mobile/act/leaveMsg";
		/**
		 * 活动留言列表
		 */
		public static final String ACT_MSG_LIST = HOST + "/mobile/act/MsgList";
		/**
		 * 添加购物车 url
		 */
		public static final String URL_ADD_TOCART = HOST + "/mobile/cart/addToCart";
		/**
		 * 创建个人活动
		 */
		public static final String ACT_CREATE_NEW = HOST + "/mobile/act/createPersonalAct";
		/**
		 * 购物车列表
		 */
		public static final String GET_CART_LIST = HOST + "/mobile/cart/list";
		/**
		 * 删除购物车的商品
		 */
		public static final String CART_DELETE = HOST + "/mobile/cart/del";
		/**
		 * 获取免费送的列表
		 */
		public static final String URL_GET_FREE_DELIVERY_LIST = HOST+"/mobile/free/freeList";
		/**
		 * 获取免费送的详情
		 */
		public static final String URL_GET_FREE_DELIVERY_DETAIL = HOST+"/mobile/free/freeInfo";
		/**
		 * 获取红包商品列表
		 */
		public static final String URL_RED_PACKET_LIST = HOST+"/mobile/redPacket";
		/**
		 * 获取领取的套餐红包
		 */
		public static final String URL_RED_PACKET_GET = HOST+"/mobile/redPacket/getRedPacket";
		/**
		 * 活动支付方式
		 */
		public static final String URL_ACT_PAYTYPE = HOST + "/mobile/act/actPayType";
		/**
		 * 活动报名链接
		 */
		public static final String URL_ACT_ENROLL = HOST + "/mobile/act/enroll";
		/**
		 * 搜索
		 */
		public static final String URL_SEARCH = HOST+"/mobile/search/index";
		/**
		 * 发表评论链接
		 */
		public static final String URL_SEND_COMMENT = HOST + "/mobile/dynamic/dynamicReply";
		/**
		 * 删除评论链接
		 */
		public static final String URL_DEL_COMMENT = HOST + "/mobile/dynamic/delDynamicReply";
		/**
		 * 添加关注
		 */
		public static final String URL_ADD_FOLLOW = HOST+"/mobile/follow/addFollow";
		/**
		 * 消息列表
		 */
		public static final String URL_GET_MSG = HOST + "/mobile/msg/index";
		/**
		 * 消息列表url
		 */
		public static final String URL_GET_LIST_2 = HOST + "/mobile/msg/msgListByType";
		/**
		 * 删除消息链接url
		 */
		public static final String URL_DEL_MSG = HOST + "/mobile/msg/delFriendChatRecord";

		/**
		 * 好友列表url
		 */
		public static final String URL_GET_MY_FRIENDS_LIST = HOST + "/mobile/friend/friendList";
		/**
		 * 获取消息详情url
		 */
		public static final String URL_GET_CHAT_BY_ID = HOST + "/mobile/msg/getMsgById";
		/**
		 * 获取好友url
		 */
		public static final String URL_GET_MSG_FRIEND = HOST + "/mobile/msg/friendMsgList";
		public static final String HOST_ADDR="http://api.backend.example/mobile/";
		/**
		 * Same text as HOST_ADDR; HOST_ADDR_NEW_2 below differs only in its mobile2 path segment.
		 */
		public static final String HOST_ADDR_NEW="http://api.backend.example/mobile/";
		public static final String HOST_ADDR_NEW_2="http://api.backend.example/mobile2/";
		/**
		 * Points at an image file under HOST rather than at an API route, and like the other
		 * HOST-based values needs the leading slash.
		 */
		public static final String PICTURE_DEFAULT = HOST + "/images/img_no.jpg";
		/**
		 * 获取订单验证码
		 */
		public static final String URL_GET_ORDER_VERIFY_CODE = HOST_ADDR + "order/findVerifyCode";
		/**
		 * Both refund addresses sit under the same order/ path as URL_GET_ORDER_VERIFY_CODE.
		 */
		public static final String URL_GET_REFUND_INFO = HOST_ADDR + "order/refund";
		public static final String URL_SUBMIT_REFUND_REASON = HOST_ADDR + "order/postRefund";
		/**互酒，免费送  分享URL*/
		public static final String HOST_GIVE_WINE = HOST_ADDR + "default/ToPassFriend";
		/**
		 * Shares the default/ path and the share-address note with HOST_GIVE_WINE; the two differ
		 * only in their last segment.
		 */
		public static final String HOST_GIVE_PRODUCT = HOST_ADDR + "default/toPassPro";
		/**
		 * 我的互酒
		 */
		public static final String HOST_MY_WINELIST = HOST_ADDR + "default/wine";
		/**
		 * 搜索商家
		 */
		public static final String URL_GET_STORE = HOST_ADDR + "store/getStoreByTypeAndArea";
		/**
		 * 商家首页地址
		 */
		public static final String URL_SHOP_BASE="http://api.backend.example/mobile/store/storeBase";
		/**
		 * 商家详情
		 */
		public static final String URL_SHOP_INFO=HOST_ADDR+"store/storeInfo";
		/**
		 * 商家列表
		 */
		public static final String URL_SHOP_LIST="http://api.backend.example/mobile/store/storeList";
		/**
		 * 商品排序
		 */
		public static final String URL_SHOP_SORT="http://api.backend.example/mobile/store/storeOrder";
		/**
		 * 商品种类
		 */
		public static final String URL_SHOP_TYPE="http://api.backend.example/mobile/store/storeType";
		/**
		 * 房间种类
		 */
		public static final String URL_SHOP_ROOM_TYPE="http://api.backend.example/mobile/store/roomType";
		/**
		 * 房间列表
		 */
		public static final String URL_SHOP_ROOM_LIST=HOST_ADDR+"store/roomList";
		/**
		 * 商品详情页面
		 */
		public static final String URL_SHOP_PRODUCT_INFO="http://api.backend.example/mobile/store/productInfo";
		/**
		 * 房间详情页面
		 */
		public static final String URL_SHOP_ROOM_INFO="http://api.backend.example/mobile/store/roomInfo";
		/** 商品列表 */
		public static final String URL_GET_PRODUCT_LIST = HOST_ADDR+"product/index";
		/** 商品详情 */
		public static final String URL_GET_PRODUCT_DETAIL = HOST_ADDR+"product/detail";
		/**
		 * 添加商品到购物车
		 */
		public static final String URL_SHOPPING_CART_ADDTOCART = HOST_ADDR+"cart/addToCart";
		/**
		 * 获取购物车列表
		 */
		public static final String URL_SHOPPING_CART_LIST = HOST_ADDR+"cart/list";
		/**
		 * 删除购物车的商品
		 */
		public static final String URL_SHOPPING_CART_LIST_DEL = HOST_ADDR + "cart/del";
		/**
		 * 套餐详情
		 */
		public static final String URL_COMBO_INFO=HOST_ADDR+"store/comboInfo";
		/**
		 * 搜索人
		 */
		public static final String URL_SEARCH_PEOPLE=HOST_ADDR+"search/user";
		/**
		 * 套餐列表
		 */
		public static final String SHOP_COMBO_LIST=HOST_ADDR+"store/comboList";
		/**
		 * 发布订单
		 */
		public static final String URL_CREAT_ORDER = HOST_ADDR + "order";
		/**
		 * 零元订单支付
		 */
		public static final String PAY_FREE = HOST_ADDR + "order/zeroOrderPay";
		/**
		 * 获取当前时间
		 */
		public static final String URL_GET_CURRENT_TIME = HOST_ADDR+"default/time";
		/**
		 * 判断当前时间段能不能下单
		 */
		public static final String URL_GET__ROOM_TIME = HOST_ADDR+"room/getRoomTime";
		/**
		 * 房间房态图接口
		 */
		public static final String URL_GET_ROOM = HOST_ADDR+"room/getRoom";
		/**
		 * 判断当前时间是否是第一次下单
		 */
		public static final String URL_IS_FIRST_ORDER = HOST_ADDR+"order/firstMarketing";
		/**
		 * 个人注册接口
		 */
		public static final String URL_USER_REGISTER = HOST_ADDR+"default/reg";
		/**
		 * 获取个人注册的验证码
		 */
		public static final String URL_GET_REG_VERIFY_CODE = HOST_ADDR+"default/getRegVerifyCode";
		/**
		 * 提交支付订单
		 */
		public static final String URL_GET_ORDER = HOST_ADDR+"order/payOrder";
		/**
		 * Same address as URL_ORDER_WX's starting value and URL_NOTIFY_URL, on a host separate
		 * from HOST, so changing HOST or HOST_ADDR leaves it unchanged.
		 */
		public static final String WX_NOTIFY_URL = "http://pay.backend.example/order/payNotice";
		/**
		 * 发起红包
		 */
		public static final String URL_RED_PACKET_GET_MONEY = HOST_ADDR+"redPacket/cash";
		/**
		 *注册的时候，我的经理接口请选择申请
		 */
		public static final String URL_USER_GETMARKETER=HOST_ADDR+"default/marketer";
		/**
		 * 申请经理接口  要先调用以上的接口 不能直接调用
		 */
		public static final String URL_USER_APPLY2MARKETER=HOST_ADDR+"default/applyMarketer";
		/**
		 * 获取门店
		 */
		public static final String URL_USER_APPLY2MARKETER_GETSTORE=HOST_ADDR+"default/selectStore";
		/**
		 * 获取省份
		 */
		public static final String URL_GET_AREA = HOST_ADDR+"address/area";
		/**
		 * 获取当前地区
		 */
		public static final String URL_ADDRESS_GET_MY_CITY = HOST_ADDR+"address/currentCity";
		/** 个人登录 */
		public static final String URL_USER_LOGIN=HOST_ADDR+"default/login";
		/** 个人退出登录 */
		public static final String URL_USER_LOGOUT=HOST_ADDR+"default/logout";
		/** 更换首页的背景图 */
		public static final String HOME_BANNER_IMG=HOST_ADDR+"default/homeBannerImg";
		/** 个人修改资料 */
		public static final String URL_USER_MODIFY=HOST_ADDR+"user/saveUserInfo";
		/** 修改个人头像 */
		public static final String URL_HEAD_SHOT=HOST_ADDR+"user/headShot";
		/** 获取个人详情 */
		public static final String Url_USER_INFO=HOST_ADDR+"user/getUserInfo";
		/** 获取好友详情 */
		public static final String URL_GET_MY_FRIEND_DETAIL=HOST_ADDR+"user/getUserInfo";
		/** 获取附近的人*/
		public static final String URL_NEAR_USERLIST=HOST_ADDR+"user/nearUserList";
		/** 获取附近的人*/
		public static final String NEAR_USER_LIST=HOST_ADDR+"user/nearUserList";
		/** 地址页面*/
		public static final String URL_ADDRESS_INDEX=HOST_ADDR+"address/index";
		/** 活动列表*/
		public static final String URL_ACTIVITIES_PERSONAL_LIST=HOST_ADDR+"act/personalActList";
		/** 活动详情*/
		public static final String URL_ACTIVITIES_PERSONAL_DETAIL=HOST_ADDR+"act/personalActInfo";
		/** 创建个人活动*/
		public static final String URL_ACTIVITIES_PERSONAL_CREATE=HOST_ADDR+"act/createPersonalAct";
		/** 我创建的活动列表*/
		public static final String URL_MY_ACTIVITIES_CREATE_LIST =HOST_ADDR+"act/iCreateActList";
		/** 我参加的活动列表*/
		public static final String URL_MY_ACTIVITIES_JOIN_LIST=HOST_ADDR+"act/iJoinActList";
		/**活动留言*/
		public static final String URL_ACT_LEAVEMSG = HOST_ADDR+"act/leaveMsg";
		/**活动留言消息列表*/
		public static final String URL_ACT_MSGLIST = HOST_ADDR+"act/msgList";
		/** 获取活动报名成员 */
		public static final String URL_ACTIVITIES_MEMBER_LIST = HOST_ADDR+"act/enrollList";
		/** 通过活动报名 */
		public static final String URL_ACTIVITIES_MEMBER_PASS = HOST_ADDR+"act/enrollPass";
		/** 店铺活动列表 */
		public static final String URL_ACTIVITIES_SHOPS_LIST=HOST_ADDR+"act/storeActList";
		/** 店铺活动详情 */
		public static final String URL_ACTIVITIES_SHOPS_DETAIL=HOST_ADDR+"act/actInfo";
		/**活动详情*/
		public static final String URL_PERSONAL_INFO_NEW = HOST_ADDR+"act/actInfo";
		/** 个人活动详情 */
		public static final String URL_PERSONAL_INFO = HOST_ADDR+"act/personalActInfo";
		/** 活动支付方式 */
		public static final String URL_ACTIVITIES_PAY_TYPE=HOST_ADDR+"act/actPayType";
		/** 取消我创建的活动 */
		public static final String URL_MY_ACTIVITY_CANCLE_ACTIVITY=HOST_ADDR+"act/cancelAct";
		/**忘记密码*/
		public static final String URL_FORGET_PASSWORD = HOST_ADDR+"default/forgetPassword";
		/**获取验证码*/
		public static final String URL_GET_VERIFY_CODE = HOST_ADDR+"default/getVerifyCode";
		/**
		 * 动态列表
		 */
		public static final String URL_INDEX = HOST_ADDR+"dynamic/index";
		/**
		 * 删除我的状态/动态
		 */
		public static final String URL_MY_TRENDS_DEL = HOST_ADDR+"dynamic/delDynamic";
		/**
		 * 获取我的所有好友列表
		 */
		public static final String URL_MY_FRIENDS = HOST_ADDR+"friend/allFriendList";
		/**
		 * 个人动态列表
		 */
		public static final String URL_PERSONAL_DYNAMIC = HOST+"/mobile/dynamic/dynamicList";
		/**
		 * 添加黑名单
		 */
		public static final String URL_ADD_BLACKLIST = HOST+"/mobile/follow/add2BlackList";

		/**
		 * 推荐
		 */
		public static final String URL_USR_RECOMMEND = HOST+"/mobile/mine/userRecommend";

		/**
		 * 删除推荐
		 */
		public static final String URL_USR_RECOMMEND_DEL = HOST+"/mobile/mine/delRecommend";

		/**
		 * 推荐列表
		 */
		public static final String URL_RECOMMEND_LIST = HOST+"/mobile/mine/userRecommendList";

		/**
		 * 移出黑名单
		 */
		public static final String URL_MOVEOUT_BLACKLIST = HOST+"/mobile/follow/moveOutBlackList";

		/**
		 * 取消关注
		 */
		public static final String URL_CANCEL_FOLLOW = HOST+"/mobile/follow/cancelFollow";

		/**
		 * 商品分类列表
		 */
		public static final String URL_SHOP_PRODUCT_TYPE = HOST_ADDR+"store/productType";
		/**
		 * 商品列表
		 */
		public static final String URL_SHOP_PRODUCT_LIST = HOST_ADDR+"store/productList";
		/**
		 * 绑定手机号
		 */
		public static final String URL_USR_CHANGEPHONE = HOST+"/mobile/user/saveUserPhone";

		/**
		 * 商品评价
		 */
		public static final String URL_ORDER_TO_COMMENT = HOST_ADDR+"order/comment";
		/**
		 * 我的订单列表
		 */
		public static final String URL_MY_ORDER = HOST_ADDR+"order/myOrder";
		/**
		 * Group endpoints in this class are spread out and mix the HOST + "/mobile/group/" and
		 * HOST_ADDR + "group/" forms, which produce the same prefix.
		 */
		public static final String GROUP_DISMISS_GROUP = HOST_ADDR+"group/dismissGroup";//解散圈子

		/** 商品评价接口 */
		public static final String URL_SUBMIT_COMMENT = HOST_ADDR+"order/postComment";
		/**
		 * 获取我的订单列表
		 */
		public static final String URL_GET_OREDER_LIST = HOST_ADDR+"order/myOrder";
		/**
		 * 订单使用优惠劵
		 */
		public static final String HOST_CHECK_COUPON = HOST+"/mobile/coupon/orderUseCoupon";
		/**
		 * 取消使用优惠劵
		 */
		public static final String HOST_UN_USE_COUPON = HOST+"/mobile/coupon/cancelUse";

		/**
		 * Uses the same HOST_ADDR order/ prefix as URL_MY_ORDER and URL_SUBMIT_COMMENT.
		 */
		public static final String URL_MY_ORDER_CANCLE = HOST_ADDR+"order/cancel";//取消订单

		/**
		 * 创建相册或编辑相册
		 */
		public static final String URL_CREATE_OR_MODIFIED_ALBUM = HOST_ADDR+"album/albumEdit";

		/**
		 * The order detail address is order/detail under HOST_ADDR, next to cancel above.
		 */
		public static final String URL_MY_ORDER_DETAIL = HOST_ADDR+"order/detail";// 订单详情
		/**
		 * Pairs with HOST_COMMENT_PRAISE further down; both use HOST with the /mobile/dynamic/
		 * prefix.
		 */
		public static final String HOST_COMMENT_UNPRAISE = HOST+"/mobile/dynamic/unDynamicPraise";
		/**
		 * 删除我的相册
		 */
		public static final String URL_DEL_MY_ALBUM_TABLE = HOST_ADDR+"album/albumDel";

		/**
		 * 设置相册封面
		 */
		public static final String URL_SET_ALBUM_COVER = HOST_ADDR+"album/albumSetFM";
		/**
		 * 删除相册图片
		 */
		public static final String URL_DEL_MY_PHOTO = HOST_ADDR+"album/albumImageDel";
		/**
		 * 获取相册图片详细列表
		 */
		public static final String URL_GET_ALBUM_PHOTO = HOST_ADDR+"album/albumImages";
		/**
		 * 上传图片
		 */
		public static final String URL_UPLOAD_ALBUM_PHOTO = HOST_ADDR+"upload/uploadAlbumImage";//上传图片
		/**
		 * 上传Base64图片
		 */
		public static final String URL_IMG_BASE = HOST_ADDR+"upload/ImgBase64";
		/**
		 * 相册列表
		 */
		public static final String URL_MY_ALBUM_TABLE = HOST_ADDR+"album/index";
		/**
		 * Written out in full; its text equals HOST_ADDR + "group/userSetManager", but it will not
		 * follow a change to HOST_ADDR.
		 */
		public static final String GROUP_USER_SET_MANAGER="http://api.backend.example/mobile/group/userSetManager";//圈主踢人设置管理员接口

		/**
		 * Its path is group/getMsgById, not the msg/getMsgById used by URL_GET_CHAT_BY_ID.
		 */
		public static final String GET_NEW_CIRCLE_MSG = HOST+"/mobile/group/getMsgById";//获取最新的一条圈礼交评论接口
		/**
		 * 添加或取消收藏
		 * */
		public static final String URL_COLLECT_BTN = HOST+"/mobile/collect/collectBtn";
		/**
		 * 获取自己收藏列表
		 * */
		public static final String URL_USER_COLLECT_LIST = HOST+"/mobile/collect/collectList";
		/**
		 * 删除收藏
		 * */
		public static final String URL_COLLECT_DEL = HOST+"/mobile/collect/DeleteCollect";

		/**
		 * Under the store/ path; URL_STORE_GROUP_LIST below uses group/groupList, so the two reach
		 * different server routes.
		 */
		public static final String URL_CIRCLE_LIST = HOST_ADDR+"store/groupList";
		/**
		* 圈子列表（2）
		* */
		public static final String URL_STORE_GROUP_LIST = HOST_ADDR+"group/groupList";
		/**
		* 创建圈子
		* */
		public static final String URL_CIRCLE_CREATER = HOST_ADDR+"group/createGroup";
		/**
		 * 我创建的圈子列表
		 * */
		public static final String I_CREATE_GROUP_LIST = "http://api.backend.example/mobile/group/iCreateGroupList";
		/**
		 * Like I_CREATE_GROUP_LIST above, a full literal rather than built from HOST_ADDR.
		 */
		public static final String I_JOIN_GROUP_LIST = "http://api.backend.example/mobile/group/iJoinGroupList";
		/**
		 * Uses group/editGroup, while creation goes through group/createGroup in
		 * URL_CIRCLE_CREATER.
		 */
		public static final String URL_CIRCLE_ALTER = HOST_ADDR+"group/editGroup";
		public static final String URL_EXIT_GROUP = HOST+"/mobile/group/exitGroup";//退出圈子
		/**
		 * 圈子图库（详情）
		 * */
		public static final String URL_GET_CIRCLE_ALBUMS = HOST_ADDR+"group/groupAlbum";

		/**
		 * 添加删除圈子的多张照片
		 * */
		public static final String GROUP_OPERATIONS = HOST+"/mobile/group/operations";//圈子相关通用接口(通过此接口添加或删除多张照片)
		/**
		 * 创建或编辑圈子图库
		 * */
		public static final String URL_CREATE_OR_MODIFIED_CIRCLE_ALBUM = HOST_ADDR+"group/createAlbum";

		/**
		 * A literal equal in text to URL_GET_MSG, which is built as HOST + "/mobile/msg/index".
		 */
		public static final String URL_MSG_INDEX = "http://api.backend.example/mobile/msg/index";//获取消息

		/**
		 * Equal in text to HOST_ADDR + "group/groupDelImg"; URL_GROUP_DELETE_PHOTO below uses a
		 * different path, group/GroupAlbumImagesDelete.
		 */
		public static final String URL_DELET_CIRCLE_PHOTO="http://api.backend.example/mobile/group/groupDelImg";//圈子相册中删除多张照片接口，删除一张或者多张

		/**
		 * 圈子成员（1为普通用户 2代表管理员 3代表圈主）
		 * */
		public static final String GROUP_USER_LIST = HOST+"/mobile/group/groupUserList";//圈子成员（1普通用户2管理员3圈主）
		/**
		 * Its path redPacket/getCash differs from redPacket/cash, which URL_RED_PACKET_GET_MONEY
		 * uses.
		 */
		public static final String URL_GET_CASH = HOST_ADDR+"redPacket/getCash";//提取现金
		/**
		 * A bare coupon path with no action segment; HOST_ORDER_COUPONLIST below equals this value
		 * with "/orderCoupon" appended.
		 */
		public static final String HOST_MY_COUPONLIST = HOST_ADDR+"coupon";//获取优惠劵列表
		/**
		 * This and the next few group and msg addresses use the HOST form, so each path carries
		 * its own "/mobile/" prefix.
		 */
		public static final String INVITATION_JOIN_GROUP = HOST+"/mobile/group/invitationJoinGroup";//邀请好友加入圈子
		public static final String MSG_AGREE_JOIN_CIRCLE = HOST+"/mobile/group/agreeJoinGroup";//同意加入圈子
		/**
		 * Under msg/ like URL_SET_MSG_READ next to it, so both share the /mobile/msg/ prefix with
		 * the message addresses near the top.
		 */
		public static final String URL_ADD_MESSAGE = HOST+"/mobile/msg/sendMsg";//添加聊天
		public static final String URL_SET_MSG_READ = HOST+"/mobile/msg/setMsgRead";//设置消息为已读
		/**
		 * 订单可用优惠劵列表
		 * */
		public static final String HOST_ORDER_COUPONLIST = HOST_ADDR+"coupon/orderCoupon";
		/**
		 * 加入圈子
		 * */
		public static final String URL_GROUP_ADD_GROUP = HOST_ADDR+"group/addGroup";
		/**
		 * 申请加入圈子
		 * */
		public static final String URL_GROUP_APPLY_TO_GROUP = HOST_ADDR+"group/apply2Group";
		/**
		 * 圈子详情
		 * */
		public static final String URL_GROUP_INFO = HOST_ADDR+"group/groupInfo";

		/**
		 * 删除圈子中单张或多张照片
		 * */
		public static final String URL_GROUP_DELETE_PHOTO = HOST_ADDR+"group/GroupAlbumImagesDelete";
		/**
		 * 圈礼交列表
		 * */
		public static final String URL_GROUP_MESSAGE_LIST = HOST_ADDR+"group/groupMsgList";
		/**
		 * 圈礼交评论
		 * */
		public static final String URL_GROUP_LEAVE_MSG = HOST_ADDR+"group/AddGroupMsg";
		/**
		 * 圈礼交点赞
		 * */
		public static final String URL_GROUP_PRAISE = HOST_ADDR+"group/ClickPraise";

		/**
		 * 圈礼交发布图片
		 * */
		public static final String URL_GROUP_UPLOAD_IMG = HOST_ADDR+"group/UploadImg";

		/**
		 * 动态点赞
		 */
		public static final String HOST_COMMENT_PRAISE = HOST + "/mobile/dynamic/dynamicPraise";
		/**
		 * A literal equal in text to HOST_ADDR + "group/sendGroupMsg".
		 */
		public static final String SEND_GROUP_MSG="http://api.backend.example/mobile/group/sendGroupMsg";//向圈子中发布消息接口

		/**
		 * Group upload uses group/uploadAlbumImage, while personal album upload goes through
		 * upload/uploadAlbumImage in URL_UPLOAD_ALBUM_PHOTO.
		 */
		public static final String URL_GROUP_UPLOAD_ALBUM_PHOTO = HOST_ADDR+"group/uploadAlbumImage";
		/**
		 * Built on HOST, so the path needs its own leading slash and /mobile/ segment.
		 */
		public static final String UPDATE_LNG_AND_LAT = HOST+"/mobile/default/updateUserLngAndLat";//程序取到新的经纬度后，上传给后台
		/**
		 * Same resulting address as URL_EXIT_GROUP.
		 */
		public static final String URL_GROUP_EXIT_GROUP = HOST_ADDR+"group/exitGroup";//退出圈子

		/** 圈子图片列表 **/
		public static final String URL_GROUP_GET_IMAGE_LIST = HOST_ADDR + "group/getAlbumImgList";
		/** 支付宝通知地址 **/
		public static final String URL_NOTIFY_URL2 = HOST + "/mobile/order/alpayNotifyUrl2";
		/**
		 * The third constant with this notice address, alongside WX_NOTIFY_URL and URL_ORDER_WX's
		 * starting value; URL_NOTIFY_URL2 just above points under HOST instead.
		 */
		public static final String URL_NOTIFY_URL = "http://pay.backend.example/order/payNotice";

	}

	/**
	 * 响应码
	 */
	public static final class RespCode
	{
		/**
		 * Codes are strings, so checks against a code read from a response must use equals, since
		 * == compares references.
		 */
		public static final String RESP_1000 = "1000";
		public static final String RESP_2004 = "2004";
	}

	/**
	 * preference
	 */
	public static final class SharedPreferences
	{
		/** 帐户标识 */
		public static final String LOGIN_TAG = "LOGIN";
		/** 帐户用户名 */
		public static final String LOGIN_NAME = "LOGIN_NAME";
		/** 帐户密码 */
		public static final String LOGIN_PASSWORD = "LOGIN_PASSWORD";
	}
}
