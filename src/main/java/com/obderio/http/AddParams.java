package com.obderio.http;

import com.loopj.android.http.RequestParams;
import com.obderio.util.StringUtil;

import java.io.ByteArrayInputStream;

/**
 * 添加网络接口中的Params
 */
public class AddParams {
	private static AddParams addParams;
	private RequestParams params;
	private AddParams(){}
	public static AddParams getInstance(){
		if(addParams==null){
			addParams=new AddParams();
		}
		return addParams;
	}
	/**
	 * @param phoneNumber 手机号码
	 * @return 注册获取验证码所带的参数
	 */
	public RequestParams addRegisterCodeParams(String phoneNumber) {
		params= new RequestParams();
		params.put("mobile", phoneNumber);
		return params;
	}
	/**
	 * 检测好友备注是否可以使用参数
	 * @param mobile
	 * @return
	 */
	public RequestParams addCheckFriendNameIsAllowParams(String mobile){
		params= new RequestParams();
		params.put("mobile", mobile);
		return params;
	}
	/**
	 * 设置并修改好友备注提交需要的参数
	 * @param phoneNumber 修改备注的好友手机号码
	 * @param Friend_name 要设置的备注名称
	 * @param only_change_mapping 是否只修改备注名称
	 * @return
	 */
	public RequestParams addFriendParams(String phoneNumber,String Friend_name, String only_change_mapping){
		params= new RequestParams();
		params.put("mobile", phoneNumber);
		params.put("name", Friend_name);
		if(only_change_mapping !=null){
			params.put("only_change_mapping", only_change_mapping);			
		}
		return params;
	}
	/**
	 * 添加注册请求需要的Params,
	 * @param  phoneNumber, verifyCode, passWord, gender, device_id
	 * @return
	 */
	public RequestParams addRegisterParams(String phoneNumber, String verifyCode, String passWord, String gender, String device_id){
		params= new RequestParams();
		params.put("token", verifyCode);
		params.put("password", passWord);
		params.put("mobile", phoneNumber);
		params.put("gender", gender);
		params.put("device_id", device_id);
		return params;
	}
	/**
	 * 添加登录时修改密码所需要的参数
	 * @param phoneNumber
	 * @param inputPwd 输入的密码
	 * @param code 验证码
	 * @return
	 */
	public RequestParams addpwdParame(String phoneNumber, String inputPwd, String code) {
		params = new RequestParams();
		params.put("mobile", phoneNumber);
		params.put("password", inputPwd);
		params.put("token", code);
		return params;
	}
	/**
	 * @param phoneNumber  手机号码
	 * @param passWord  密码
	 * @param device_id  设备id
	 * @return 登录请求时需要的参数
	 */
	public RequestParams addLoginParams(String phoneNumber,String passWord, String device_id){
		params=new RequestParams();
		params.put("password", passWord);
		params.put("mobile", phoneNumber);
		params.put("device_id", device_id);
		return params;
	}
	
	/**
	 * @param phoneNumber
	 * @return 通过手机号找回密码需要的参数
	 */
	public RequestParams addFindPasswordParams(String phoneNumber){
		params=new RequestParams();
		params.put("mobile", phoneNumber);
		return params;
	}
	/**
	 * @param phoneNumber 手机号
	 * @param is_top 该好友是否置顶(0or1)
	 * @return 设置是否置顶需要的参数
	 */
	public RequestParams addTopPasswordParams(String phoneNumber,int is_top){
		params=new RequestParams();
		params.put("mobile", phoneNumber);
		params.put("is_top", String.valueOf(is_top));
		return params;
	}
	/**
	 * @param phoneNumber 输入的手机号码
	 * @param verifyCode验证码
	 * @param passWord密码
	 * @return再次设置密码
	 */
	public RequestParams addAgainSetPasswordParams(String phoneNumber, String verifyCode, String passWord){
		params=new RequestParams();
		params.put("password", passWord);
		params.put("token", verifyCode);
		params.put("mobile", phoneNumber);
		return params;
	}
	/**
	 * @param  passWord密码
	 * @param  new_passWord新密码
	 * @return 修改密码需要的参数
	 */
	public RequestParams addAlterPasswordParams(String passWord,String new_passWord){
		params=new RequestParams();
		params.put("password", passWord);
		params.put("new_password", new_passWord);
		return params;
	}

	/**
	 * 上传图片所需的params
	 * 
	 * @return
	 */
	public RequestParams addUploadImageParams() {
		params= new RequestParams();
		params.put("Content-Type", "multipart/form-data");
		return params;
	}
	
	
	/**
	 * 下载图片所需的params
	 * 
	 * @return
	 */
	public RequestParams addDownloadImageParams(int type) {
		params = new RequestParams();
		params.put("bucket", String.valueOf(type));
		return params;
	}
	/**
	 * @param is_real_name 是否显示真名（1or0）
	 * @param feed_tag 帖子标签
	 * @param target 目标值
	 * @param content 内容(pureText)
	 * @param is_vote或是Feed_token
	 * @param buf 上传的图片内容
	 * @return  发送消息需要的参数
	 */
	public RequestParams addSendMessageParams(String is_real_name,String feed_tag,
			String target,String content,String is_vote,boolean uploadMultipart, byte[] buf, int w, int h){
		params=new RequestParams();
		params.put("is_real_name", is_real_name);
		if(!StringUtil.isNullOrEmpty(target)){
			params.put("target", target);						
		}
		params.put("content", content);
		params.put("is_vote", is_vote);
		if(feed_tag !=null){
			params.put("feed_tag", feed_tag);
		}
		if (uploadMultipart) {
			if (buf != null) {
				params.put("uyanImage", new ByteArrayInputStream(buf));
				params.put("uyanImage_size", w + "x" + h);
			}
		}
		return params;
	}
	
	/**
	 * @param mobile 要修改好友的手机号
	 * @param  relation 是否拉黑，(0or1)
	 * @return  修改好友关系是否拉黑所需参数
	 */
	public RequestParams addAlterFrendRelationParams(String mobile,int relation){
		params=new RequestParams();
		params.put("mobile", mobile);
		params.put("relation", String.valueOf(relation));
		return params;
	}
	/**
	 * @param sinceId 0表示提取最近,其他表示feedId
	 * @param count 提取的条数，-1为全部加载当前id以下的所有数据
	 * @param out_circle 大厅与圈子请求参数区分（0or1）
	 * @return 获取信息列表需要的参数
	 */
	public RequestParams addMessageHallParams(String sinceId,int count,String out_circle){
		params=new RequestParams();
		params.put("since_id", sinceId);
		params.put("count", String.valueOf(count));
		params.put("out_circle", out_circle);
		return params;
	}
	/**
	 * @param sinceId 0表示提取最近,其他表示feedId，若为负数则提取从0到负数绝对值为数字的最小id的数据，若sinceId为正数，则加载大于sinceId的数据,若为0，加载50条最新数据
	 * @param count 提取的条数，-1为全部加载当前id以下的所有数据
	 * @param mobile要获取的的好友手机号
	 * @return 获取某个人的动态
	 */
	public  RequestParams addMessageFileParams(String sinceId,int count,String mobile){
		params=new RequestParams();
		params.put("since_id", sinceId);
		params.put("count", String.valueOf(count));
		params.put("mobile", mobile);
		return params;
	}
	
	/**
	 * @param  deviceId 字符串 手机唯一识别码
	 * @return 更换手机时需要的参数
	 */
	public RequestParams addReplaceMobileParams(String deviceId){
		params=new RequestParams();
		params.put("device_id", deviceId);
		return params;
	}
	/**
	 * @param mobile 本人手机号
	 * @return 点赞或骂人需要的参数
	 */
	public RequestParams addPraiseOrScornParams(String mobile){
		params = new RequestParams();
		params.put("mobile", mobile);
		return params;
	}
	/**
	 * @param friends 手机号集合（逗号隔开，无空格）
	 * @return 设置不再@对方所需要的参数
	 */
	public RequestParams addFriendsParams(String friends){
		params = new RequestParams();
		params.put("friends", friends);
		return params;
	}
	/**
	 * @param feedId 发表的消息的Id
	 * @return 当有多个人点赞或者发表消息多人访问自己的主页时想要获取在动态列表需要的参数
	 */
	public RequestParams addActionsParams(String feedId){
		params=new RequestParams();
		params.put("feedId", feedId);
		return params;
	}
	/**
	 * @param feedId 想要点赞或取消点赞的帖子id值
	 * @return 点赞或取消点赞需要的参数
	 */
	public RequestParams addPraiseOrCancelParams(String feedId){
		params=new RequestParams();
		params.put("feedId", feedId);
		return params;
	}
	/**
	 * @param feedId 发出去的通知的id
	 * @return 提交邀请讯息所需要的参数
	 */
	public RequestParams addreleaseInvitation(String feedId){
		params=new RequestParams();
		params.put("msg_id", feedId);
		return params;
	}
	/**
	 * @param feedId 在哪个帖子下面评论发表评论
	 * @param content 评论内容
	 * @return 发表评论请求需要的参数
	 */
	public RequestParams addReleaseMsgComment(String feedId,String content){
		params=new RequestParams();
		params.put("feedId", feedId);
		params.put("content", content);
		return params;
	}
	/**
	 * @param commentId 你点赞的评论的id
	 * @return 点赞或者取消点赞需要的参数
	 */
	public RequestParams addSuooportVoteParams(String commentId){
		params=new RequestParams();
		params.put("commentId", commentId);
		return params;
	}
	/**
	 * @param feedId 获得某一贴子评论列表
	 * @return 获得帖子评论列表需要的参数
	 */
	public RequestParams addGetMsgCommentParams(String feedId){
		params=new RequestParams();
		params.put("feedId", feedId);
		return params;
	}
	
	/**
	 * @param feedId 想要点赞或者取消点赞某一投诉帖id
	 * @return 点赞或者取消点赞需要的参数
	 */
	public RequestParams addSetOrSupportComplainParams(String feedId){
		params=new RequestParams();
		params.put("feedId", feedId);
		return params;
	}
	/**
	 * @param feed_ids 多个id用逗号隔开
	 * @return 取消关注动态的参数
	 */
	public RequestParams addCancelAttentionParams(String feed_ids){
		params=new RequestParams();
		params.put("feed_ids", feed_ids);
		return params;
	}
	/**
	 * @param feedId 举报的帖子id
	 * @param reportType 举报的类型
	 */
	public RequestParams addReportParams(String feedId,String reportType){
		params=new RequestParams();
		params.put("feedId", feedId);
		params.put("reason", reportType);
		return params;
	}
	/**
	 * @param sessionId 单聊ID
	 * @return 单聊请求需要的参数
	 */
	public RequestParams addSessionParams(String sessionId){
		params=new RequestParams();
		params.put("id", sessionId);
		return params;
	}
	/**
	 * @param mobile 进入某个人主页需要的参数
	 * @return 
	 */
	public RequestParams addFrendHomePageParams(String mobile){
		params=new RequestParams();
		params.put("target", mobile);
		return params;
	}
	/**
	 * @param feedId 删除自己帖子的参数
	 */
	public RequestParams addDestroyParams(String feedId){
		params=new RequestParams();
		params.put("feedId", feedId);
		return params;	
	}
	/**
	 * @param feedId 获取动态消息列表需要的参数
	 * @param targetFlag 判断是好友动态还是自己的动态
	 * @return
	 */
	public RequestParams addDymicMsgPageParams(String feedId,String targetFlag){
		params=new RequestParams();
		params.put("feedId", feedId);
		params.put("target_flag", targetFlag);
		return params;	
	}
	/**
	 * @param actionId 加载点赞与骂人列表数据时请求需要的参数
	 * @param actionType 点赞骂人列表区分的标记（0or1）0点赞，1骂人
	 * @param targetFlag 判断是好友列表还是自己列表
	 * @return
	 */
	public RequestParams addActionMsgParams(String actionId,int actionType,String targetFlag){
		params=new RequestParams();
		params.put("action_type", String.valueOf(actionType));
		params.put("actionId", actionId);
		params.put("target_flag", targetFlag);
		return params;
	}
	/**
	 * @param sessionId 需要设置或者取消屏蔽的单聊id
	 * @param shield 是否屏蔽id(0or1)
	 * @return 修改单聊的消息免打扰设置所需要的参数
	 */
	public RequestParams alterMsgForbiddenParams(String sessionId,int shield){
		params=new RequestParams();
		params.put("sessionId", sessionId);
		params.put("shield", String.valueOf(shield));
		return params;
	}
	/**
	 * @param sessionId 要举报的单聊id
	 * @param reason 举报的理由
	 * @return 举报单聊需要的参数
	 */
	public RequestParams reportMsgParams(String sessionId,String reason){
		params=new RequestParams();
		params.put("sessionId", sessionId);
		params.put("reason", reason);
		return params;
	}
	/**
	 * 发送单对单消息
	 * @param sessionId单聊ID
	 * @param content消息内容,
	 * @return
	 */
	public RequestParams addSendPrivateMsg(String sessionId,String content){
		params= new RequestParams();
		params.put("sessionId", sessionId);
		params.put("content", content);
		return params;
	}
	/**
	 * 发送单对单图片
	 * @param sessionId
	 * @return
	 */
	public RequestParams addSendPrivateMsgWithImage(String sessionId, byte[] buf, int w, int h) {
		params= new RequestParams();
		params.put("sessionId", sessionId);
		params.put("privateMsgImage", new ByteArrayInputStream(buf));
		params.put("privateMsgImage_size", w + "x" + h);
		return params;
	}
	
	/**
	 * 上传自己的图片（头像）
	 * @param buf
	 * @return
	 */
	public RequestParams addOwnerPhoto(byte[] buf, int w, int h) {
		params= new RequestParams();
		params.put("privateMsgImage", new ByteArrayInputStream(buf));
		params.put("privateMsgImage_size", w + "x" + h);
		return params;
	}
	
	/**
	 * 单对单消息被接收
	 * @param msgId,消息Id
	 * @return
	 */
	public RequestParams addSingleMessageReceived(String msgId) {
		params= new RequestParams();
		params.put("id", msgId);
		return params;
	}
	/**
	 * 从圈群里接收消息
	 * @param msgMaxId,最近一次收到的消息Id
	 * @return
	 */
	public RequestParams addGroupMessageReceived(String msgMaxId){
		params= new RequestParams();
		params.put("from_msg_id", msgMaxId);
		return params;
	}
	/**
	 * 认证设备
	 * @param mobile 手机号
	 * @param token  验证码
	 * @param deviceId 手机唯一识别码
	 * @return
	 */
	public RequestParams addVerifyDevice(String mobile, String token, String deviceId){
		params= new RequestParams();
		params.put("mobile", mobile);
		params.put("token", token);
		params.put("device_id", deviceId);
		return params;
	}
	/**
	 * 点击重新获取验证码需要的参数
	 * @param mobile
	 * @param deviceId
	 * @return
	 */
	public RequestParams againAquireVerifyCode(String mobile, String deviceId){
		params= new RequestParams();
		params.put("mobile", mobile);
		params.put("device_id", deviceId);
		return params;
	}
	/**
	 * @param avatar 头像类型
	 * @return 发表匿名消息选取头像所需要的参数
	 */
	public RequestParams setAnonymousAvatar(int avatar){
		params= new RequestParams();
		params.put("avatar", String.valueOf(avatar));
		return params;
	}
	/**
	 * @return 设置邀请后反馈消息的状态所需的参数
	 */
	public RequestParams setInviteFeedbackInfo(String msgId){
		params= new RequestParams();
		params.put("id", msgId);
		return params;
	}
}
