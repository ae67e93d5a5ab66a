/*
 * Part of the stand-in for the app's backend server, which can't be had.
 * All data lives in memory here; every endpoint computes its answer from what was stored.
 *
 * Choices for points the client leaves open:
 * - alias of a user = the user's mobile (used in SESSION participants and MSG from/to).
 * - feeds/create makes feedType "10" when no target is given (post to everyone) and "11" when
 *   a target friend is named. admiration/create, despise/create and secret_love/set each make an
 *   action feed of type "20", "21" and "30" so the hall shows them.
 * - pubRelation (feeds and actions) = the relation the sender has set for the target in the
 *   sender's own friend list, taken when the feed/action is made.
 * - 20x02 (feeds 20102, secret love 20202, admiration 20302, despise 20402): the sender has no
 *   relation set for the target (target not in the sender's friend list, or relation 0).
 *   friends/update_relation on a number that is not yet a friend adds it.
 * - 20x03: the target has set their own real name and it differs from the name the sender gave
 *   the target. 20104: real-name post by a user without an own real name.
 * - targetRelationToViewer: relation of the feed's subject (target, or publisher for "10") to the
 *   viewer: "0" self, "1" viewer has them as friend, "2" a friend of the viewer has them, "3" else.
 * - Action counts in a feed (admirationCount etc.) and the x/list_by_feed lists cover the actions
 *   on the feed's target made up to that feed (all of them for a "11" feed; none for "10").
 * - A vote feed allows one vote (support) per user; a second one answers 21401.
 * - posterFlag of a comment (as the detail screen labels it): 0 = written by the feed's publisher,
 *   1 = by its target, 2, 3, ... = the other commenters, numbered in order of their first comment.
 * - attention in profiles = number of feeds the user follows. recommend = "1" from 10 favours.
 * - friends/last_feed: per contact the newest feed about them (target) or their own real-name "10" post.
 * - Session shield: 1 = From side shielded, -1 = To side shielded, 2 = both, 0 = none.
 * - An existing session is reused for the same source and the same two users with the same
 *   anonymity on each side (so an anonymous chat never turns into a named one).
 */
package stubserver;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

final class Store {
	static final String OK = "10000";
	static final String E_PARAM = "10001";
	static final String E_NOT_FOUND = "10002";
	static final String E_STATE = "10003";
	static final String E_TOKEN = "20001";
	static final Object NO_ROUTE = new Object();
	static final String FILE_URL = "https://api.chat-service.example:8080/files/";
	static final long CODE_TTL_MS = 10 * 60 * 1000L;
	static final int SECRET_LOVE_LIMIT = 3;
	static final List<Integer> RELATIONS = Arrays.asList(10, 11, 12, 20, 21, 30, 31, 32);

	static final class ApiError extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final String code;
		final Object result;

		ApiError(String code, String message) {
			this(code, message, null);
		}

		ApiError(String code, String message, Object result) {
			super(message);
			this.code = code;
			this.result = result;
		}
	}

	static final class User {
		String mobile, password, gender, deviceId, realName;
		int anonymousAvatar = -1; // none chosen yet: the client shows the random head
		Image avatar;
	}

	static final class Friend {
		String mobile, name;
		int relation;
		boolean top;
	}

	static final class Image {
		String key;
		int width, height;
	}

	static final class Feed {
		long id, rank, time;
		String type, pub, target, targetName, content = "", loc = "", tag;
		boolean realName, vote, destroyed, complaining;
		int pubRelation;
		Image image;
		Action action;
		final Set<String> favours = new HashSet<String>(), follows = new HashSet<String>();
		final Set<String> cpSupporters = new HashSet<String>();
		final List<Comment> comments = new ArrayList<Comment>();
		final List<String[]> invites = new ArrayList<String[]>(); // {inviter, invitee}
	}

	static final class Comment {
		long id, time;
		Feed feed;
		String poster, content;
		final Set<String> supporters = new HashSet<String>();
	}

	static final class Action {
		long id, time;
		int kind; // 0 admiration, 1 despise, 2 secret love
		String from, to, targetName;
		int pubRelation;
		boolean active = true;
		Feed feed;
	}

	static final class Session {
		long id, time;
		int source; // 0 friend, 1 feed, 2 action, 3 feed comment
		Feed feed;
		String from, to, key;
		boolean fromAnon, toAnon, shieldFrom, shieldTo;
	}

	static final class Msg {
		long id, time;
		String type, to, from, content, inviteName, inviter;
		Session session;
		Image image;
		Feed feed;
		boolean received, feedbackDone;
	}

	private static final class Code {
		final String code;
		final long expires;

		Code(String code, long expires) {
			this.code = code;
			this.expires = expires;
		}
	}

	private final SecureRandom rnd = new SecureRandom();
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	private long seq;
	private long rankSeq;
	private final Map<String, User> users = new HashMap<String, User>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, Code> codes = new HashMap<String, Code>();
	private final Map<String, String> lastSms = new HashMap<String, String>();
	private final Map<String, Map<String, Friend>> friends = new HashMap<String, Map<String, Friend>>();
	private final Map<Long, Feed> feeds = new LinkedHashMap<Long, Feed>(); // in rank order
	private final Map<Long, Comment> comments = new HashMap<Long, Comment>();
	private final Map<Long, Action> actions = new LinkedHashMap<Long, Action>();
	private final Map<Long, Session> sessions = new LinkedHashMap<Long, Session>();
	private final List<Msg> msgs = new ArrayList<Msg>();
	private final List<String[]> reports = new ArrayList<String[]>(); // {kind, reporter, id, reason}
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	Store() {
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	synchronized void reset() {
		seq = 0;
		rankSeq = 0;
		users.clear();
		tokens.clear();
		codes.clear();
		lastSms.clear();
		friends.clear();
		feeds.clear();
		comments.clear();
		actions.clear();
		sessions.clear();
		msgs.clear();
		reports.clear();
		files.clear();
	}

	synchronized String lastSmsCode(String mobile) {
		return lastSms.get(mobile);
	}

	synchronized byte[] file(String key) {
		return files.get(key);
	}

	/** Routes one request; returns the envelope's result or NO_ROUTE, throws ApiError for business errors. */
	synchronized Object call(String path, StubServer.Req q) {
		switch (path) {
		case "users/register_token": return smsCode("reg", q, false);
		case "users/found_back_pwd_token": return smsCode("pwd", q, true);
		case "users/verify_device_token": return smsCode("dev", q, true);
		case "users/register": return register(q);
		case "users/sign_in": return signIn(q);
		case "users/verify_device": return verifyDevice(q);
		case "users/reset_pwd": return resetPwd(q);
		default:
		}
		boolean known = path.startsWith("friends/profile/") || ROUTES.contains(path);
		if (!known) {
			return NO_ROUTE;
		}
		String me = q.token == null ? null : tokens.get(q.token);
		if (me == null) {
			throw new ApiError(E_TOKEN, "登录已失效，请重新登录");
		}
		if (path.startsWith("friends/profile/")) {
			return friendProfile(me, path.substring("friends/profile/".length()));
		}
		switch (path) {
		case "users/change_pwd": return changePwd(me, q);
		case "users/sign_out": tokens.remove(q.token); return null;
		case "users/profile": return ownProfile(me);
		case "users/set_avatar": return setAvatar(me, q);
		case "users/set_anonymous_avatar": user(me).anonymousAvatar = intParam(q, "avatar", -1, 1000); return null; // -1: random head
		case "users/set_device": user(me).deviceId = need(q, "device_id"); return null;
		case "friends/list": return friendList(me);
		case "friends/last_feed": return lastFeeds(me);
		case "friends/add": return addFriends(me, q);
		case "friends/update_name": return updateName(me, q);
		case "friends/update_relation": return updateRelation(me, q);
		case "friends/update_is_top": needFriend(me, need(q, "mobile")).top = intParam(q, "is_top", 0, 1) == 1; return null;
		case "friends/remove": return removeFriend(me, q);
		case "friends/check_name": return checkName(me, need(q, "mobile"));
		case "feeds/hall_timeline": return hall(me, q);
		case "feeds/home_timeline": return home(me, q);
		case "feeds/get": return feedJson(me, feed(q));
		case "feeds/follows": return follows(me);
		case "feeds/create": return createFeed(me, q);
		case "feeds/destroy": return destroy(me, feed(q));
		case "feeds/set_favour": return toggle(feed(q).favours, me, true, "你已经赞过了");
		case "feeds/remove_favour": return toggle(feed(q).favours, me, false, "你还没有赞过");
		case "feeds/set_follow": return toggle(feed(q).follows, me, true, "你已经关注了");
		case "feeds/remove_follows": return removeFollows(me, q);
		case "feeds/set_complain": return setComplain(me, feed(q));
		case "feeds/support_complain": return supportComplain(me, feed(q));
		case "feeds/report": return report("feed", me, String.valueOf(feed(q).id), need(q, "reason"));
		case "feeds/invite": return invite(me, q, "3000");
		case "feeds/invite_support_complain": return invite(me, q, "6000");
		case "feed_comments/list": return commentList(me, feed(q));
		case "feed_comments/create": return createComment(me, q);
		case "feed_comments/support": return supportComment(me, q);
		case "admiration/create": return act(me, 0, need(q, "mobile"));
		case "despise/create": return act(me, 1, need(q, "mobile"));
		case "secret_love/set": return act(me, 2, need(q, "mobile"));
		case "secret_love/cancel": return cancelSecretLove(me, need(q, "mobile"));
		case "secret_love/get": return secretLoveGet(me, need(q, "mobile"));
		case "admiration/list": return actionList(0, need(q, "mobile"));
		case "despise/list": return actionList(1, need(q, "mobile"));
		case "secret_love/list": return actionList(2, need(q, "mobile"));
		case "admiration/list_by_feed": return actionListByFeed(0, feed(q));
		case "despise/list_by_feed": return actionListByFeed(1, feed(q));
		case "secret_love/list_by_feed": return actionListByFeed(2, feed(q));
		case "messages/new": return newMessages(me);
		case "messages/batch_set_rev": return batchSetRev(me, q);
		case "messages/set_rev": return setRev(me, q);
		case "messages/invite_feedback": return inviteFeedback(me, q);
		case "messages/session/get": return sessionJson(me, mySession(me, q, "id"));
		case "messages/session/get_by_friend": return getByFriend(me, q);
		case "messages/session/create_by_friend": return createByFriend(me, q);
		case "messages/session/create_by_feed": return createByFeed(me, q);
		case "messages/session/create_by_action": return createByAction(me, q);
		case "messages/session/create_by_feed_comment": return createByComment(me, q);
		case "messages/session/update_shield": return updateShield(me, q);
		case "messages/session/send_chat": return sendChat(me, q);
		case "messages/report_chat": return reportChat(me, q);
		default: return NO_ROUTE;
		}
	}

	private static final Set<String> ROUTES = new HashSet<String>(Arrays.asList(
			"users/change_pwd", "users/sign_out", "users/profile", "users/set_avatar",
			"users/set_anonymous_avatar", "users/set_device", "friends/list", "friends/last_feed",
			"friends/add", "friends/update_name", "friends/update_relation", "friends/update_is_top",
			"friends/remove", "friends/check_name", "feeds/hall_timeline", "feeds/home_timeline",
			"feeds/get", "feeds/follows", "feeds/create", "feeds/destroy", "feeds/set_favour",
			"feeds/remove_favour", "feeds/set_follow", "feeds/remove_follows", "feeds/set_complain",
			"feeds/support_complain", "feeds/report", "feeds/invite", "feeds/invite_support_complain",
			"feed_comments/list", "feed_comments/create", "feed_comments/support", "admiration/create",
			"despise/create", "secret_love/set", "secret_love/cancel", "secret_love/get",
			"admiration/list", "despise/list", "secret_love/list", "admiration/list_by_feed",
			"despise/list_by_feed", "secret_love/list_by_feed", "messages/new", "messages/batch_set_rev",
			"messages/set_rev", "messages/invite_feedback", "messages/session/get",
			"messages/session/get_by_friend", "messages/session/create_by_friend",
			"messages/session/create_by_feed", "messages/session/create_by_action",
			"messages/session/create_by_feed_comment", "messages/session/update_shield",
			"messages/session/send_chat", "messages/report_chat"));

	// ---------------------------------------------------------------- helpers

	private static String need(StubServer.Req q, String name) {
		String v = q.p(name);
		if (v == null || v.trim().isEmpty()) {
			throw new ApiError(E_PARAM, "缺少参数: " + name);
		}
		return v.trim();
	}

	private static int intParam(StubServer.Req q, String name, int min, int max) {
		String v = need(q, name);
		try {
			int i = Integer.parseInt(v);
			if (i >= min && i <= max) {
				return i;
			}
		} catch (NumberFormatException e) {
			// fall through
		}
		throw new ApiError(E_PARAM, "参数错误: " + name);
	}

	private static long longParam(StubServer.Req q, String name) {
		try {
			return Long.parseLong(need(q, name));
		} catch (NumberFormatException e) {
			throw new ApiError(E_PARAM, "参数错误: " + name);
		}
	}

	private static void checkMobile(String mobile) {
		if (!mobile.matches("\\+?\\d{3,20}")) {
			throw new ApiError(E_PARAM, "手机号格式不正确");
		}
	}

	private static void checkPassword(String pwd) {
		if (pwd.length() < 6) {
			throw new ApiError(E_PARAM, "密码至少需要6位");
		}
	}

	private long nextId() {
		return ++seq;
	}

	private String date(long t) {
		return dateFormat.format(new Date(t));
	}

	private User user(String mobile) {
		return users.get(mobile);
	}

	private Map<String, Friend> friendsOf(String owner) {
		Map<String, Friend> m = friends.get(owner);
		if (m == null) {
			m = new LinkedHashMap<String, Friend>();
			friends.put(owner, m);
		}
		return m;
	}

	private Friend friend(String owner, String mobile) {
		Map<String, Friend> m = friends.get(owner);
		return m == null ? null : m.get(mobile);
	}

	private Friend needFriend(String owner, String mobile) {
		Friend f = friend(owner, mobile);
		if (f == null) {
			throw new ApiError(E_NOT_FOUND, "TA不是你的好友");
		}
		return f;
	}

	/** The name the viewer knows this person by: own contact name, else their real name, else the number. */
	private String nameFor(String viewer, String mobile) {
		Friend f = friend(viewer, mobile);
		if (f != null && !f.name.isEmpty()) {
			return f.name;
		}
		User u = user(mobile);
		return u != null && u.realName != null ? u.realName : mobile;
	}

	private String gender(String mobile) {
		User u = user(mobile);
		return u == null ? "" : u.gender;
	}

	private int anonAvatar(String mobile) {
		User u = user(mobile);
		return u == null ? 0 : u.anonymousAvatar;
	}

	private Image image(StubServer.Req q, String field) {
		byte[] data = q.files.get(field);
		if (data == null || data.length == 0) {
			return null;
		}
		Image im = new Image();
		im.key = "k" + nextId() + "x" + Long.toHexString(rnd.nextLong() & 0xffffffffL);
		String size = q.p(field + "_size");
		if (size != null && size.matches("\\s*\\d+\\s*[xX*]\\s*\\d+\\s*")) {
			String[] wh = size.trim().split("\\s*[xX*]\\s*");
			im.width = Integer.parseInt(wh[0]);
			im.height = Integer.parseInt(wh[1]);
		}
		files.put(im.key, data);
		return im;
	}

	private static Map<String, Object> imageJson(Image im) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("file_key", im.key);
		m.put("url", FILE_URL + im.key + ".jpg");
		m.put("width", im.width);
		m.put("height", im.height);
		return m;
	}

	private static List<Object> attachments(Image im) {
		List<Object> l = new ArrayList<Object>();
		if (im != null) {
			l.add(imageJson(im));
		}
		return l;
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	// ---------------------------------------------------------------- users

	private Object smsCode(String purpose, StubServer.Req q, boolean mustExist) {
		String mobile = need(q, "mobile");
		checkMobile(mobile);
		boolean exists = users.containsKey(mobile);
		if (mustExist && !exists) {
			throw new ApiError("20802", "该手机号尚未注册");
		}
		if (!mustExist && exists) {
			throw new ApiError("20801", "该手机号已注册");
		}
		sendSms(purpose, mobile);
		return null;
	}

	private void sendSms(String purpose, String mobile) {
		String code = String.format("%04d", rnd.nextInt(10000));
		codes.put(purpose + ":" + mobile, new Code(code, System.currentTimeMillis() + CODE_TTL_MS));
		lastSms.put(mobile, code);
		System.out.println("SMS to " + mobile + ": " + code);
	}

	private void useCode(String purpose, String mobile, String given) {
		String key = purpose + ":" + mobile;
		Code c = codes.get(key);
		if (c == null || c.expires < System.currentTimeMillis() || !c.code.equals(given)) {
			throw new ApiError("20805", "验证码错误或已过期");
		}
		codes.remove(key);
	}

	private String newToken(String mobile) {
		String t = String.format("%016x%016x", rnd.nextLong(), rnd.nextLong());
		tokens.put(t, mobile);
		return t;
	}

	private void revokeTokens(String mobile) {
		tokens.values().removeIf(mobile::equals);
	}

	private User knownUser(String mobile) {
		User u = user(mobile);
		if (u == null) {
			throw new ApiError("20802", "该手机号尚未注册");
		}
		return u;
	}

	private Object register(StubServer.Req q) {
		String mobile = need(q, "mobile");
		checkMobile(mobile);
		if (users.containsKey(mobile)) {
			throw new ApiError("20801", "该手机号已注册");
		}
		String password = need(q, "password");
		checkPassword(password);
		String gender = need(q, "gender");
		if (!gender.equals("m") && !gender.equals("f")) {
			throw new ApiError(E_PARAM, "性别参数错误");
		}
		useCode("reg", mobile, need(q, "token"));
		User u = new User();
		u.mobile = mobile;
		u.password = password;
		u.gender = gender;
		u.deviceId = q.p("device_id") == null ? "" : q.p("device_id");
		users.put(mobile, u);
		return newToken(mobile);
	}

	private Object signIn(StubServer.Req q) {
		User u = knownUser(need(q, "mobile"));
		if (!u.password.equals(q.p("password"))) {
			throw new ApiError("20803", "密码错误");
		}
		String device = q.p("device_id") == null ? "" : q.p("device_id");
		if (u.deviceId.isEmpty()) {
			u.deviceId = device;
		} else if (!u.deviceId.equals(device)) {
			sendSms("dev", u.mobile);
			throw new ApiError("20804", "在新设备上登录，验证码已发送到你的手机");
		}
		return map("token", newToken(u.mobile));
	}

	private Object verifyDevice(StubServer.Req q) {
		User u = knownUser(need(q, "mobile"));
		String device = need(q, "device_id");
		useCode("dev", u.mobile, need(q, "token"));
		u.deviceId = device;
		revokeTokens(u.mobile); // the old device is signed out
		return map("token", newToken(u.mobile));
	}

	private Object resetPwd(StubServer.Req q) {
		User u = knownUser(need(q, "mobile"));
		String password = need(q, "password");
		checkPassword(password);
		useCode("pwd", u.mobile, need(q, "token"));
		u.password = password;
		revokeTokens(u.mobile);
		return null;
	}

	private Object changePwd(String me, StubServer.Req q) {
		User u = user(me);
		if (!u.password.equals(q.p("password"))) {
			throw new ApiError("20803", "原密码错误");
		}
		String np = need(q, "new_password");
		checkPassword(np);
		u.password = np;
		return null;
	}

	private Object setAvatar(String me, StubServer.Req q) {
		Image im = image(q, "privateMsgImage");
		if (im == null) {
			throw new ApiError(E_PARAM, "缺少头像图片");
		}
		user(me).avatar = im;
		return map("file_key", im.key, "url", FILE_URL + im.key + ".jpg");
	}

	private int countActions(int kind, String target) {
		int n = 0;
		for (Action a : actions.values()) {
			if (a.kind == kind && a.active && a.to.equals(target)) {
				n++;
			}
		}
		return n;
	}

	private Map<String, Object> profile(String mobile, boolean own) {
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		p.put("admirationCount", countActions(0, mobile));
		p.put("despiseCount", countActions(1, mobile));
		p.put("secretLoveCount", countActions(2, mobile));
		if (own) {
			p.put("anonymousAvatar", anonAvatar(mobile));
		}
		User u = user(mobile);
		if (u != null && u.avatar != null) {
			p.put("avatar", map("file_key", u.avatar.key, "url", FILE_URL + u.avatar.key + ".jpg"));
		}
		p.put("gender", gender(mobile));
		int attention = 0;
		for (Feed f : feeds.values()) {
			if (f.follows.contains(mobile)) {
				attention++;
			}
		}
		p.put("attention", attention);
		return p;
	}

	private Object ownProfile(String me) {
		User u = user(me);
		return map("mobile", me, "alias", me, "name", u.realName == null ? "" : u.realName,
				"profile", profile(me, true));
	}

	// ---------------------------------------------------------------- friends

	private Map<String, Object> friendJson(String mobile, String name, boolean top, int relation) {
		return map("mobile", mobile, "name", name, "alias", mobile, "isTop", top, "relation", relation,
				"profile", profile(mobile, false));
	}

	private Object friendList(String me) {
		List<Object> l = new ArrayList<Object>();
		for (Friend f : friendsOf(me).values()) {
			l.add(friendJson(f.mobile, f.name, f.top, f.relation));
		}
		return l;
	}

	private Object friendProfile(String me, String mobile) {
		mobile = mobile.trim();
		if (mobile.isEmpty()) {
			throw new ApiError(E_PARAM, "缺少参数: mobile");
		}
		Friend f = friend(me, mobile);
		if (f != null) {
			return friendJson(mobile, f.name, f.top, f.relation);
		}
		// not (yet) a friend: answer with a row that has no name and no relation
		User u = user(mobile);
		return friendJson(mobile, mobile.equals(me) && u.realName != null ? u.realName : "", false, 0);
	}

	private Object addFriends(String me, StubServer.Req q) {
		Object list = q.json instanceof Map ? ((Map<?, ?>) q.json).get("friends") : null;
		if (!(list instanceof List)) {
			throw new ApiError(E_PARAM, "缺少参数: friends");
		}
		for (Object o : (List<?>) list) {
			if (!(o instanceof Map)) {
				continue;
			}
			Map<?, ?> c = (Map<?, ?>) o;
			String mobile = c.get("mobile") == null ? "" : String.valueOf(c.get("mobile")).trim();
			String name = c.get("name") == null ? "" : String.valueOf(c.get("name")).trim();
			if (mobile.isEmpty() || mobile.equals(me)) {
				continue;
			}
			Friend f = friend(me, mobile);
			if (f == null) {
				f = new Friend();
				f.mobile = mobile;
				f.name = name;
				Object rel = c.get("relation");
				if (rel instanceof Number && RELATIONS.contains(((Number) rel).intValue())) {
					f.relation = ((Number) rel).intValue();
				}
				f.top = Boolean.TRUE.equals(c.get("top")) || Boolean.TRUE.equals(c.get("isTop"));
				friendsOf(me).put(mobile, f);
			} else if (!name.isEmpty()) {
				f.name = name;
			}
		}
		return null;
	}

	private Object updateName(String me, StubServer.Req q) {
		String mobile = need(q, "mobile");
		String name = need(q, "name");
		if (mobile.equals(me)) {
			user(me).realName = name; // own real name ("shiming")
			return null;
		}
		Friend f = friend(me, mobile);
		if (f == null) {
			if ("1".equals(q.p("only_change_mapping"))) {
				throw new ApiError(E_NOT_FOUND, "TA不是你的好友");
			}
			f = new Friend();
			f.mobile = mobile;
			friendsOf(me).put(mobile, f);
		}
		f.name = name;
		return null;
	}

	private Object updateRelation(String me, StubServer.Req q) {
		String mobile = need(q, "mobile");
		int rel = intParam(q, "relation", 0, 99);
		if (!RELATIONS.contains(rel)) {
			throw new ApiError(E_PARAM, "参数错误: relation");
		}
		if (mobile.equals(me)) {
			throw new ApiError(E_STATE, "不能给自己设置关系");
		}
		Friend f = friend(me, mobile);
		if (f == null) {
			f = new Friend();
			f.mobile = mobile;
			f.name = "";
			friendsOf(me).put(mobile, f);
		}
		f.relation = rel;
		return null;
	}

	private Object removeFriend(String me, StubServer.Req q) {
		String mobile = need(q, "mobile");
		needFriend(me, mobile);
		friendsOf(me).remove(mobile);
		return null;
	}

	private Object checkName(String me, String mobile) {
		User u = user(mobile);
		if (u == null || u.realName == null) {
			return true;
		}
		Friend f = friend(me, mobile);
		return f != null && u.realName.equals(f.name);
	}

	/** Sender must have a relation set for the target (x02) and call them by their real name if any (x03). */
	private Friend checkTarget(String me, String target, String prefix) {
		if (target.equals(me)) {
			throw new ApiError(E_STATE, "不能对自己这样做");
		}
		Friend f = friend(me, target);
		if (f == null || f.relation == 0) {
			throw new ApiError(prefix + "2", "请先设置你和TA的关系");
		}
		User t = user(target);
		if (t != null && t.realName != null && !t.realName.equals(f.name)) {
			throw new ApiError(prefix + "3", "你给TA的备注名和TA的真实姓名不一致");
		}
		return f;
	}

	private Object lastFeeds(String me) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		List<String> who = new ArrayList<String>(friendsOf(me).keySet());
		who.add(me);
		for (String mobile : who) {
			Feed last = null;
			for (Feed f : feeds.values()) {
				if (mobile.equals(f.target) || (f.pub.equals(mobile) && f.type.equals("10") && f.realName)) {
					last = f;
				}
			}
			if (last != null) {
				out.put(mobile, feedJson(me, last));
			}
		}
		return out;
	}

	// ---------------------------------------------------------------- feeds

	private Feed feed(StubServer.Req q) {
		Feed f = feeds.get(longParam(q, "feedId"));
		if (f == null) {
			throw new ApiError(E_NOT_FOUND, "该说说不存在");
		}
		return f;
	}

	private Feed newFeed(String type, String pub, String target, Friend f) {
		Feed fd = new Feed();
		fd.id = nextId();
		fd.rank = ++rankSeq;
		fd.time = System.currentTimeMillis();
		fd.type = type;
		fd.pub = pub;
		fd.target = target;
		if (f != null) {
			fd.pubRelation = f.relation;
			fd.targetName = f.name.isEmpty() ? nameFor(pub, target) : f.name;
		}
		feeds.put(fd.id, fd);
		return fd;
	}

	private String relationToViewer(String viewer, String subject) {
		if (viewer.equals(subject)) {
			return "0";
		}
		if (friend(viewer, subject) != null) {
			return "1";
		}
		for (String f : friendsOf(viewer).keySet()) {
			if (friend(f, subject) != null) {
				return "2";
			}
		}
		return "3";
	}

	/** Actions of this kind on the feed's target, up to the feed's own action for action feeds. */
	private List<Action> feedActions(Feed f, int kind) {
		List<Action> l = new ArrayList<Action>();
		if (f.target == null) {
			return l;
		}
		for (Action a : actions.values()) {
			if (a.kind == kind && a.active && a.to.equals(f.target) && (f.action == null || a.id <= f.action.id)) {
				l.add(a);
			}
		}
		return l;
	}

	/** One feed as the viewer sees it; a superset of the FEED, HFEED and LASTFEED shapes. */
	private Map<String, Object> feedJson(String v, Feed f) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		User pub = user(f.pub);
		boolean showPub = f.realName || f.pub.equals(v);
		m.put("id", String.valueOf(f.id));
		m.put("rankId", String.valueOf(f.rank));
		m.put("feedType", f.type);
		m.put("recommend", f.favours.size() >= 10 ? "1" : "0");
		m.put("isFollowed", f.follows.contains(v));
		m.put("createDateTime", date(f.time));
		m.put("loc", f.loc);
		m.put("isRealName", f.realName);
		m.put("favoured", f.favours.contains(v));
		m.put("destroyed", f.destroyed);
		m.put("targetRelationToViewer", relationToViewer(v, f.target != null ? f.target : f.pub));
		m.put("favourCount", f.favours.size());
		m.put("commentCount", String.valueOf(f.comments.size()));
		m.put("content", f.content);
		m.put("isVote", f.vote);
		if (f.tag != null) {
			m.put("feedTag", f.tag);
		}
		m.put("pubName", f.realName && pub.realName != null ? pub.realName : "");
		m.put("pubMobile", showPub ? f.pub : "");
		m.put("pubAvatar", pub.anonymousAvatar);
		m.put("pubGender", pub.gender);
		m.put("pubRelation", f.pubRelation);
		m.put("targetName", f.targetName == null ? "" : f.targetName);
		m.put("targetMobile", f.target == null ? "" : f.target);
		m.put("admirationCount", String.valueOf(feedActions(f, 0).size()));
		m.put("despiseCount", String.valueOf(feedActions(f, 1).size()));
		m.put("secretLoveCount", String.valueOf(feedActions(f, 2).size()));
		m.put("complaining", f.complaining);
		m.put("cpSupportCount", f.cpSupporters.size());
		m.put("cpSupported", f.cpSupporters.contains(v));
		if (f.image != null) {
			m.put("attachments", attachments(f.image));
		}
		List<Object> invites = new ArrayList<Object>();
		for (String[] inv : f.invites) {
			if (inv[0].equals(v)) {
				invites.add(nameFor(v, inv[1]));
			}
		}
		m.put("invites", invites);
		if (!f.comments.isEmpty()) {
			m.put("lastComment", commentJson(v, f.comments.get(f.comments.size() - 1)));
		}
		return m;
	}

	private interface FeedFilter {
		boolean keep(Feed f);
	}

	/** Newest first; since_id "0" = from the top, else from rankId since_id downwards (inclusive). */
	private List<Object> page(String v, StubServer.Req q, int defCount, FeedFilter filter) {
		long since = q.p("since_id") == null ? 0 : longParam(q, "since_id");
		int count = q.p("count") == null ? defCount : intParam(q, "count", -1, 10000);
		List<Feed> all = new ArrayList<Feed>(feeds.values());
		Collections.reverse(all);
		List<Object> out = new ArrayList<Object>();
		for (Feed f : all) {
			if (count >= 0 && out.size() >= count) {
				break;
			}
			if ((since <= 0 || f.rank <= since) && filter.keep(f)) {
				out.add(feedJson(v, f));
			}
		}
		return out;
	}

	private Object hall(final String me, StubServer.Req q) {
		final boolean outCircle = "1".equals(q.p("out_circle"));
		return page(me, q, 20, f -> outCircle || f.pub.equals(me) || friend(me, f.pub) != null);
	}

	private Object home(final String me, StubServer.Req q) {
		final String mobile = need(q, "mobile");
		return page(me, q, 15, f -> mobile.equals(f.target)
				|| (f.pub.equals(mobile) && (f.realName || mobile.equals(me))));
	}

	private Object follows(String me) {
		List<Object> out = new ArrayList<Object>();
		List<Feed> all = new ArrayList<Feed>(feeds.values());
		Collections.reverse(all);
		for (Feed f : all) {
			if (f.follows.contains(me)) {
				out.add(feedJson(me, f));
			}
		}
		return out;
	}

	private Object createFeed(String me, StubServer.Req q) {
		boolean real = "1".equals(q.p("is_real_name"));
		String target = q.p("target") == null || q.p("target").trim().isEmpty() ? null : q.p("target").trim();
		String content = q.p("content") == null ? "" : q.p("content");
		String tag = q.p("feed_tag");
		if (tag != null && !tag.matches("11[1-5]")) {
			throw new ApiError(E_PARAM, "参数错误: feed_tag");
		}
		Image im = image(q, "uyanImage");
		if (content.trim().isEmpty() && im == null) {
			throw new ApiError(E_PARAM, "内容不能为空");
		}
		Friend f = target == null ? null : checkTarget(me, target, "2010");
		if (real && user(me).realName == null) {
			throw new ApiError("20104", "实名发布前请先设置你的真实姓名");
		}
		Feed fd = newFeed(target == null ? "10" : "11", me, target, f);
		fd.realName = real;
		fd.vote = "1".equals(q.p("is_vote"));
		fd.content = content;
		fd.tag = tag;
		fd.image = im;
		fd.loc = q.loc == null ? "" : q.loc;
		if (target != null) {
			newMsg("2000", target, fd);
		}
		return String.valueOf(fd.id);
	}

	private Object destroy(String me, Feed f) {
		if (f.destroyed) {
			throw new ApiError(E_STATE, "该说说已被删除");
		}
		boolean byComplaint = me.equals(f.target) && f.complaining && f.cpSupporters.size() >= 5;
		if (!f.pub.equals(me) && !byComplaint) {
			throw new ApiError(E_STATE, "你无权删除该说说");
		}
		f.destroyed = true;
		if (!f.pub.equals(me)) {
			Msg m = newMsg("1000", f.pub, f);
			m.content = "你发布的一条说说因争议已被删除";
		}
		return null;
	}

	private Object toggle(Set<String> set, String me, boolean add, String errorMessage) {
		if (add ? !set.add(me) : !set.remove(me)) {
			throw new ApiError(E_STATE, errorMessage);
		}
		return null;
	}

	private Object removeFollows(String me, StubServer.Req q) {
		List<Feed> list = new ArrayList<Feed>();
		for (String id : need(q, "feed_ids").split(",")) {
			Feed f;
			try {
				f = feeds.get(Long.parseLong(id.trim()));
			} catch (NumberFormatException e) {
				throw new ApiError(E_PARAM, "参数错误: feed_ids");
			}
			if (f == null) {
				throw new ApiError(E_NOT_FOUND, "该说说不存在");
			}
			list.add(f);
		}
		for (Feed f : list) {
			f.follows.remove(me);
		}
		return null;
	}

	private Object setComplain(String me, Feed f) {
		if (!me.equals(f.target) || !f.type.equals("11")) {
			throw new ApiError(E_STATE, "只有被说的人可以申诉");
		}
		if (f.destroyed || f.complaining) {
			throw new ApiError(E_STATE, f.destroyed ? "该说说已被删除" : "已经在申诉中");
		}
		f.complaining = true;
		return null;
	}

	private Object supportComplain(String me, Feed f) {
		if (!f.complaining || f.destroyed) {
			throw new ApiError(E_STATE, "该说说没有在申诉中");
		}
		if (me.equals(f.target) || me.equals(f.pub)) {
			throw new ApiError(E_STATE, "你不能支持这条申诉");
		}
		return toggle(f.cpSupporters, me, true, "你已经支持过了");
	}

	private Object report(String kind, String me, String id, String reason) {
		reports.add(new String[] {kind, me, id, reason});
		return null;
	}

	private Object invite(String me, StubServer.Req q, String type) {
		Feed f = feed(q);
		if (type.equals("6000") && (!f.complaining || f.destroyed)) {
			throw new ApiError(E_STATE, "该说说没有在申诉中");
		}
		Object list = q.json instanceof Map ? ((Map<?, ?>) q.json).get("friends") : null;
		if (!(list instanceof List) || ((List<?>) list).isEmpty()) {
			throw new ApiError(E_PARAM, "缺少参数: friends");
		}
		for (Object o : (List<?>) list) {
			String mobile = o == null ? "" : String.valueOf(o).trim();
			if (mobile.isEmpty() || mobile.equals(me)) {
				continue;
			}
			if (type.equals("3000")) {
				boolean seen = false;
				for (String[] inv : f.invites) {
					seen |= inv[0].equals(me) && inv[1].equals(mobile);
				}
				if (!seen) {
					f.invites.add(new String[] {me, mobile});
				}
			}
			newMsg(type, mobile, f).inviter = me;
		}
		return null;
	}

	// ---------------------------------------------------------------- comments / votes

	private Map<String, Object> commentJson(String v, Comment c) {
		List<String> others = new ArrayList<String>();
		for (Comment o : c.feed.comments) {
			if (!o.poster.equals(c.feed.pub) && !o.poster.equals(c.feed.target) && !others.contains(o.poster)) {
				others.add(o.poster);
			}
		}
		int flag = c.poster.equals(c.feed.pub) ? 0 : c.poster.equals(c.feed.target) ? 1 : others.indexOf(c.poster) + 2;
		return map("id", String.valueOf(c.id), "content", c.content, "posterFlag", flag,
				"posterGender", gender(c.poster), "createDateTime", date(c.time), "isVote", c.feed.vote,
				"supportCount", c.supporters.size(), "supported", c.supporters.contains(v));
	}

	private Object commentList(String me, Feed f) {
		List<Object> l = new ArrayList<Object>();
		for (Comment c : f.comments) {
			l.add(commentJson(me, c));
		}
		return l;
	}

	private Object createComment(String me, StubServer.Req q) {
		Feed f = feed(q);
		String content = need(q, "content");
		if (f.destroyed) {
			throw new ApiError(E_STATE, "该说说已被删除");
		}
		Comment c = new Comment();
		c.id = nextId();
		c.time = System.currentTimeMillis();
		c.feed = f;
		c.poster = me;
		c.content = content;
		f.comments.add(c);
		comments.put(c.id, c);
		for (String follower : f.follows) {
			if (!follower.equals(me)) {
				newMsg("4000", follower, f);
			}
		}
		return commentJson(me, c);
	}

	private Object supportComment(String me, StubServer.Req q) {
		Comment c = comments.get(longParam(q, "commentId"));
		if (c == null) {
			throw new ApiError(E_NOT_FOUND, "该评论不存在");
		}
		if (!c.feed.vote) {
			throw new ApiError(E_STATE, "这不是投票");
		}
		for (Comment other : c.feed.comments) {
			if (other.supporters.contains(me)) {
				throw new ApiError("21401", "你已经投过票了");
			}
		}
		c.supporters.add(me);
		return null;
	}

	// ---------------------------------------------------------------- actions

	private static final String[] ACTION_CODE = {"2030", "2040", "2020"};
	private static final String[] ACTION_FEED = {"20", "21", "30"};
	private static final String[] ACTION_MSG = {"2001", "2002", "2003"};

	private Action activeSecretLove(String from, String to) {
		for (Action a : actions.values()) {
			if (a.kind == 2 && a.active && a.from.equals(from) && a.to.equals(to)) {
				return a;
			}
		}
		return null;
	}

	private Object act(String me, int kind, String target) {
		if (target.equals(me)) {
			throw new ApiError(E_STATE, "不能对自己这样做");
		}
		if (kind == 2) {
			if (activeSecretLove(me, target) != null) {
				throw new ApiError(E_STATE, "你已经暗恋TA了");
			}
			int n = 0;
			for (Action a : actions.values()) {
				if (a.kind == 2 && a.active && a.from.equals(me)) {
					n++;
				}
			}
			if (n >= SECRET_LOVE_LIMIT) {
				throw new ApiError("20200", "最多只能同时暗恋" + SECRET_LOVE_LIMIT + "个人");
			}
		}
		Friend f = checkTarget(me, target, ACTION_CODE[kind]);
		Action a = new Action();
		a.id = nextId();
		a.time = System.currentTimeMillis();
		a.kind = kind;
		a.from = me;
		a.to = target;
		a.pubRelation = f.relation;
		actions.put(a.id, a);
		Feed fd = newFeed(ACTION_FEED[kind], me, target, f);
		fd.action = a;
		a.feed = fd;
		a.targetName = fd.targetName;
		newMsg(ACTION_MSG[kind], target, fd);
		return null;
	}

	private Object cancelSecretLove(String me, String target) {
		Action a = activeSecretLove(me, target);
		if (a == null) {
			throw new ApiError(E_STATE, "你没有暗恋TA");
		}
		a.active = false;
		return null;
	}

	private Object secretLoveGet(String me, String target) {
		Action a = activeSecretLove(me, target);
		return a == null ? null : actionJson(a);
	}

	private Map<String, Object> actionJson(Action a) {
		return map("id", String.valueOf(a.id), "createDateTime", date(a.time), "pubRelation", a.pubRelation,
				"pubGender", gender(a.from), "targetName", a.targetName, "targetMobile", a.to,
				"feedId", String.valueOf(a.feed.id));
	}

	private Object actionList(int kind, String target) {
		List<Object> l = new ArrayList<Object>();
		for (Action a : actions.values()) {
			if (a.kind == kind && a.active && a.to.equals(target)) {
				l.add(actionJson(a));
			}
		}
		return l;
	}

	private Object actionListByFeed(int kind, Feed f) {
		List<Object> l = new ArrayList<Object>();
		for (Action a : feedActions(f, kind)) {
			l.add(actionJson(a));
		}
		return l;
	}

	// ---------------------------------------------------------------- messages

	private Msg newMsg(String type, String to, Feed feed) {
		Msg m = new Msg();
		m.id = nextId();
		m.time = System.currentTimeMillis();
		m.type = type;
		m.to = to;
		m.feed = feed;
		msgs.add(m);
		return m;
	}

	private Map<String, Object> msgJson(Msg m) {
		Map<String, Object> j = map("id", String.valueOf(m.id), "msg_type", m.type, "to", m.to,
				"msg_id", m.id, "date", date(m.time));
		if (m.type.equals("5000")) {
			j.put("sessionId", String.valueOf(m.session.id));
			j.put("from", m.from);
			j.put("content", m.content == null ? "" : m.content);
			j.put("attachment", attachments(m.image));
		} else if (m.type.equals("1000")) {
			j.put("content", m.content == null ? "" : m.content);
		} else if (m.type.equals("3001")) {
			j.put("invite_name", m.inviteName);
		}
		if (m.feed != null) {
			j.put("feedId", String.valueOf(m.feed.id));
		}
		return j;
	}

	private Object newMessages(String me) {
		List<Object> l = new ArrayList<Object>();
		for (int i = msgs.size() - 1; i >= 0; i--) {
			Msg m = msgs.get(i);
			if (m.to.equals(me) && !m.received) {
				l.add(msgJson(m));
			}
		}
		return l;
	}

	private Object batchSetRev(String me, StubServer.Req q) {
		double upTo;
		try {
			upTo = Double.parseDouble(need(q, "from_msg_id"));
		} catch (NumberFormatException e) {
			throw new ApiError(E_PARAM, "参数错误: from_msg_id");
		}
		for (Msg m : msgs) {
			if (m.to.equals(me) && m.id <= upTo) {
				m.received = true;
			}
		}
		return null;
	}

	private Msg myMsg(String me, StubServer.Req q) {
		long id = longParam(q, "id");
		for (Msg m : msgs) {
			if (m.id == id && m.to.equals(me)) {
				return m;
			}
		}
		throw new ApiError(E_NOT_FOUND, "该消息不存在");
	}

	private Object setRev(String me, StubServer.Req q) {
		myMsg(me, q).received = true;
		return null;
	}

	private Object inviteFeedback(String me, StubServer.Req q) {
		Msg m = myMsg(me, q);
		if (!m.type.equals("3000")) {
			throw new ApiError(E_STATE, "这不是邀请消息");
		}
		if (!m.feedbackDone) {
			m.feedbackDone = true;
			Msg back = newMsg("3001", m.inviter, null);
			back.inviteName = nameFor(m.inviter, me);
		}
		return null;
	}

	// ---------------------------------------------------------------- sessions / chat

	private Map<String, Object> participant(String v, String mobile, boolean anon) {
		Map<String, Object> p = map("alias", mobile, "anonymous", anon ? 1 : 0);
		if (mobile.equals(v)) {
			User u = user(v);
			p.put("name", u.realName != null ? u.realName : v);
		} else {
			p.put("name", anon ? "匿名" : nameFor(v, mobile));
		}
		if (anon) {
			p.put("avatar", anonAvatar(mobile));
		} else {
			p.put("mobile", mobile);
		}
		return p;
	}

	private static int shield(Session s) {
		return s.shieldFrom && s.shieldTo ? 2 : s.shieldFrom ? 1 : s.shieldTo ? -1 : 0;
	}

	private Map<String, Object> sessionJson(String v, Session s) {
		List<Object> parts = new ArrayList<Object>();
		parts.add(participant(v, s.from, s.fromAnon));
		parts.add(participant(v, s.to, s.toAnon));
		return map("id", String.valueOf(s.id), "source", s.source, "createDateTime", date(s.time),
				"feedId", s.feed == null ? "" : String.valueOf(s.feed.id), "shield", shield(s),
				"participants", parts);
	}

	private Session mySession(String me, StubServer.Req q, String param) {
		Session s = sessions.get(longParam(q, param));
		if (s == null || !(s.from.equals(me) || s.to.equals(me))) {
			throw new ApiError(E_NOT_FOUND, "该会话不存在");
		}
		return s;
	}

	private static String sessionKey(int source, String a, boolean aAnon, String b, boolean bAnon) {
		String x = a + ":" + aAnon;
		String y = b + ":" + bAnon;
		return source + "|" + (x.compareTo(y) < 0 ? x + "|" + y : y + "|" + x);
	}

	/** Returns the existing session for this source/pair/anonymity, or creates it. */
	private Session openSession(String me, int source, Feed feed, String other, boolean meAnon, boolean otherAnon) {
		if (other == null || other.isEmpty()) {
			throw new ApiError(E_PARAM, "没有可以私信的对象");
		}
		if (other.equals(me)) {
			throw new ApiError(E_STATE, "不能和自己私信");
		}
		if (user(other) == null) {
			throw new ApiError(E_NOT_FOUND, "对方还没有注册");
		}
		String key = sessionKey(source, me, meAnon, other, otherAnon);
		for (Session s : sessions.values()) {
			if (s.key.equals(key)) {
				return s;
			}
		}
		Session s = new Session();
		s.id = nextId();
		s.time = System.currentTimeMillis();
		s.source = source;
		s.feed = feed;
		s.from = me;
		s.to = other;
		s.fromAnon = meAnon;
		s.toAnon = otherAnon;
		s.key = key;
		sessions.put(s.id, s);
		return s;
	}

	private Object getByFriend(String me, StubServer.Req q) {
		String key = sessionKey(0, me, false, need(q, "target"), false);
		for (Session s : sessions.values()) {
			if (s.key.equals(key)) {
				return sessionJson(me, s);
			}
		}
		return null;
	}

	private Object createByFriend(String me, StubServer.Req q) {
		return sessionJson(me, openSession(me, 0, null, need(q, "target"), false, false));
	}

	private Object createByFeed(String me, StubServer.Req q) {
		Feed f = feed(q);
		boolean toTarget = intParam(q, "target_flag", 0, 1) == 1;
		boolean meAnon = me.equals(f.pub) && !f.realName;
		String other = toTarget ? f.target : f.pub;
		boolean otherAnon = !toTarget && !f.realName;
		return sessionJson(me, openSession(me, 1, f, other, meAnon, otherAnon));
	}

	private Object createByAction(String me, StubServer.Req q) {
		int kind = intParam(q, "action_type", 0, 2);
		Action a = actions.get(longParam(q, "actionId"));
		if (a == null || a.kind != kind) {
			throw new ApiError(E_NOT_FOUND, "该记录不存在");
		}
		boolean toTarget = intParam(q, "target_flag", 0, 1) == 1;
		String other = toTarget ? a.to : a.from;
		return sessionJson(me, openSession(me, 2, a.feed, other, me.equals(a.from), !toTarget));
	}

	private Object createByComment(String me, StubServer.Req q) {
		Comment c = comments.get(longParam(q, "commentId"));
		if (c == null) {
			throw new ApiError(E_NOT_FOUND, "该评论不存在");
		}
		boolean otherAnon = !(c.poster.equals(c.feed.pub) && c.feed.realName);
		boolean meAnon = me.equals(c.feed.pub) && !c.feed.realName;
		return sessionJson(me, openSession(me, 3, c.feed, c.poster, meAnon, otherAnon));
	}

	private Object updateShield(String me, StubServer.Req q) {
		Session s = mySession(me, q, "sessionId");
		boolean on = intParam(q, "shield", 0, 1) == 1;
		if (s.from.equals(me)) {
			s.shieldFrom = on;
		} else {
			s.shieldTo = on;
		}
		return map("shield", shield(s));
	}

	private Object sendChat(String me, StubServer.Req q) {
		Session s = mySession(me, q, "sessionId");
		boolean iAmFrom = s.from.equals(me);
		if (iAmFrom ? s.shieldTo : s.shieldFrom) {
			throw new ApiError("30001", "对方已屏蔽该会话", map("shield", shield(s)));
		}
		String content = q.p("content") == null ? "" : q.p("content");
		Image im = image(q, "privateMsgImage");
		if (content.trim().isEmpty() && im == null) {
			throw new ApiError(E_PARAM, "私信内容不能为空");
		}
		String other = iAmFrom ? s.to : s.from;
		Msg m = newMsg("5000", other, null);
		m.session = s;
		m.from = me;
		m.content = content;
		m.image = im;
		return map("id", String.valueOf(m.id), "msg_id", m.id, "from", me, "to", other,
				"sessionId", String.valueOf(s.id), "content", content, "date", date(m.time),
				"attachment", attachments(im));
	}

	private Object reportChat(String me, StubServer.Req q) {
		Session s = mySession(me, q, "sessionId");
		return report("chat", me, String.valueOf(s.id), need(q, "reason"));
	}
}
