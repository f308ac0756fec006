/*
 * Builds the server addresses and request bodies that the app's network calls use. Four Base64
 * strings each hold an AES-encrypted, URL-encoded base address. While the class initializes, every
 * endpoint field passes one of them to getDecryptString and appends a script path, so the first
 * use of the class runs one decryption per field. If any decryption throws, the class fails to
 * initialize. Public SECRET endpoints take JSON text from the get...SecretData builders, private
 * query bases ending in "?" feed the URL builders that escape free text with encode, and the
 * starboard builders add path segments.
 */
package com.calnobex.app.Json;

import android.util.Base64;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.calnobex.app.config.Config;
import com.calnobex.app.helper.StringCodec;

/**
 * Every field is static and is assigned once, during class initialization. After that, the
 * builders only read the fields, plus Config.GCM_REG_ID in getEnterDeviceInfoURL, so calls can
 * come in any order and from any thread.
 */
public class RequestUrl {

    /**
     * 서버 주소는 URL 인코딩 후 AES로 암호화하고 base64로 인코딩한 형태로 보관됩니다.
     */

    public static final String AES_SECRET_KEY = "YOUR_AES_SECRET_KEY";

    /**
     * Base64 text of the encrypted base address for the normal server, which most V1 endpoints
     * below use. Each field that needs the readable address runs it through getDecryptString
     * again, so changing this one string moves all of those endpoints together.
     */
    public static final String DEFAULT_ADDR_NORMAL  = "Yi1mRh1kfhMD0SUHDyIs77WwBaVCEuyKDLUrAa6z8bX28oKTnqXLOgODqZNXkhSyJ1AmnYTXW9bU7X2g/sdvcQ==";
    public static final String DEFAULT_ADDR_REWARD  = "Yi1mRh1kfhMD0SUHDyIs7xToRIAoUzsAy3mFirt6ECFGu/34il55oS8AQfZt9UWs";
    /**
     * Encrypted base for the teacher server. INPUT_TRANS_SECRET, RANK_TEACHER, the TRANS_* bases,
     * TEACHER_HISTORY and TRANSTWEET are built on it, so translation requests and most other
     * requests can go to different hosts.
     */
    public static final String DEFAULT_ADDR_TEACHER = "Yi1mRh1kfhMD0SUHDyIs77WwBaVCEuyKDLUrAa6z8bUxzOjPXINJ8DbXfr/ohK2A";
    /**
     * Encrypted base for the V2 starboard fields. Their paths end in "/", and their builders add
     * ids as path segments instead of query pairs.
     */
    public static final String DEFAULT_ADDR_V2      = "Yi1mRh1kfhMD0SUHDyIs77WwBaVCEuyKDLUrAa6z8bWTUYMBWKtEBJJMj2hn6TCc";

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // V1 AUTH, POINT 모듈                  : normal server
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String LOGIN_SECRET    = getDecryptString(DEFAULT_ADDR_NORMAL) + "/SAFELoginService.php";                      // 로그인
    /**
     * The SECRET endpoints have no trailing "?" because their request data does not go in the URL.
     * The matching get...SecretData method builds it as JSON text. This file only concatenates the
     * strings and does no encryption of the body itself.
     */
    public static final String POINT_HISTORY_SECRET = getDecryptString(DEFAULT_ADDR_NORMAL) + "/SAFEPointHistory.php";                  // 포인트 이력
    public static final String SHARE_SNS_SECRET = getDecryptString(DEFAULT_ADDR_NORMAL) + "/SAFERequestShareSNS.php";                   // SNS 공유 시
    /**
     * Pairs with getPurchaseIAPSecretData, which sends days, memid and transid.
     * setCouponRegisterUrl sends the same three values as query parameters to a different script.
     */
    public static final String PURCHASE_IAP_SECRET = getDecryptString(DEFAULT_ADDR_NORMAL) + "/SAFERequestIAP_v2.php";                  // 인앱 결제 시
    /**
     * Pairs with getAcountInfoSecretData, which is one of the few builders that takes the member
     * id as an int.
     */
    public static final String GET_ACOUNT_SECRET = getDecryptString(DEFAULT_ADDR_NORMAL) + "/SAFEGetAccountInfoService.php";             // 계정 정보 읽기
    /**
     * Pairs with getSignUpSecretData. Its JSON keys memEMail, memName, memPassword and
     * device_reg_id match the query names used by setSignUpURL.
     */
    public static final String SIGN_UP_SECRET  = getDecryptString(DEFAULT_ADDR_NORMAL) + "/SAFESignUpService_v2.php";                    // 회원가입
    public static final String FORGET_PASSWORD_SECRET  = getDecryptString(DEFAULT_ADDR_NORMAL) + "/SAFEForgotPasswordService.php";       // 비번 찾기
    public static final String CHANGE_PASSWORD_SECRET  = getDecryptString(DEFAULT_ADDR_NORMAL) + "/SAFEChangePasswordService.php";       // 비번 변경
    public static final String DELETE_ACCOUNT_SECRET  = getDecryptString(DEFAULT_ADDR_NORMAL) + "/SAFEDeleteAccountService.php";        // 회원 탈퇴
    /**
     * This is the only SECRET endpoint on the teacher base. It pairs with getInputTransSecretData,
     * and its query counterpart is TRANS_INPUT with getTranslationInputURL.
     */
    public static final String INPUT_TRANS_SECRET  = getDecryptString(DEFAULT_ADDR_TEACHER) + "/SAFEInputUserTX.php";                    // 번역+온라인 요청
    public static final String GET_POINT_SECRET  = getDecryptString(DEFAULT_ADDR_NORMAL) + "/SAFEGetUserPoint.php";                     // 유저 포인트 요청
    public static final String ENTER_COUPON_SECRET  = getDecryptString(DEFAULT_ADDR_NORMAL) + "/SAFEEnterCouponCodeService.php";         // 쿠폰 입력 요청
    /**
     * Pairs with getRewardTokenSecretData, which sends the same userid, password and device keys
     * as the login body.
     */
    public static final String GET_REWARD_TOKEN = getDecryptString(DEFAULT_ADDR_NORMAL) + "/SAFEReqToken.php";                           // 리워드 토큰
    public static final String CASHBACK_CHECK = getDecryptString(DEFAULT_ADDR_NORMAL) + "/SAFECashbackCheck.php";                        // 캐시백 확인
    /**
     * Pairs with getResendAuthEmailSecretData, which sends the same userid and device keys as the
     * delete-account body.
     */
    public static final String RESEND_AUTH_EMAIL = getDecryptString(DEFAULT_ADDR_NORMAL) + "/SAFEReRequestAuthMail.php";                   // 이메일 재발송

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // V2 STARBOARD 모듈
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    private static final String STAR_BOARD_DATA  = getDecryptString(DEFAULT_ADDR_V2) + "/starboard/lists/";                      // 댓글 정보 가져오기
    /**
     * All six starboard V2 paths end with "/", so the builders append the id straight after it.
     * Only setStarBoardWrite adds a query string, which starts with "?".
     */
    private static final String STAR_BOARD_WRITE = getDecryptString(DEFAULT_ADDR_V2) + "/starboard/write/";                      // 댓글 쓰기                  
    private static final String STAR_BOARD_DELETE = getDecryptString(DEFAULT_ADDR_V2) + "/starboard/delete/";                    // 댓글 지우기
    /**
     * The like-check, like and like-cancel paths share one shape, base followed by "idx/user_id".
     * Their three builders differ only in which base they start from.
     */
    private static final String STAR_BOARD_LIKE_CHECK = getDecryptString(DEFAULT_ADDR_V2) + "/starboard/like_check/";             // 좋아요 선택 체크
    private static final String STAR_BOARD_LIKE  = getDecryptString(DEFAULT_ADDR_V2) + "/starboard/like/";                        // 좋아요 전송
    private static final String STAR_BOARD_LIKE_CANCEL  = getDecryptString(DEFAULT_ADDR_V2) + "/starboard/like_cancel/";           // 좋아요 해제

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // V1 URL 정보                  : normal server
    ////////////////////////////////////////////////////////////////////////////////////////////////////

    private static String BOOKMARK_CHECK = getDecryptString(DEFAULT_ADDR_NORMAL) + "/IsBookmarked.php?";
    /**
     * Every V1 query base from here on ends with "?". Whatever a builder appends first becomes the
     * start of the query string, so builders that begin with "format=json" yield
     * "...php?format=json&...".
     */
    private static String TRANSLATION_NOTICE = getDecryptString(DEFAULT_ADDR_NORMAL) + "/GetNewsInfo.php?";
    /**
     * RANK_TEACHER, TRANS_INPUT, TRANS_DATA, TRANS_LIKE, TRANS_LIKE_CANCEL and TEACHER_HISTORY all
     * use the teacher base, not the normal one.
     */
    private static String RANK_TEACHER = getDecryptString(DEFAULT_ADDR_TEACHER) + "/UserTXRank.php?";
    private static String TRANS_INPUT = getDecryptString(DEFAULT_ADDR_TEACHER) + "/InputUserTX.php?";
    private static String TRANS_DATA = getDecryptString(DEFAULT_ADDR_TEACHER) + "/UserTXBoard.php?";
    private static String TRANS_LIKE = getDecryptString(DEFAULT_ADDR_TEACHER) + "/LikeTX.php?";
    private static String TRANS_LIKE_CANCEL = getDecryptString(DEFAULT_ADDR_TEACHER) + "/LikeCancelTX.php?";
    /**
     * DEVICE_CHECK and DEVICE_UPDATE differ only in the script name. getDeviceCheckURL and
     * getDeviceUpdateURL append the same user_id, password and device_id parameters.
     */
    private static String DEVICE_CHECK = getDecryptString(DEFAULT_ADDR_NORMAL) + "/ChkCurDevice.php?";
    private static String DEVICE_UPDATE = getDecryptString(DEFAULT_ADDR_NORMAL) + "/SetCurDevice.php?";
    private static String TEACHER_HISTORY = getDecryptString(DEFAULT_ADDR_TEACHER) + "/UserTXHistory.php?";
    /**
     * The query form of the SNS-share request. SHARE_SNS_SECRET covers the same email, snscode and
     * devid values as a JSON body.
     */
    private static String STARBOARD_SNS = getDecryptString(DEFAULT_ADDR_NORMAL) + "/RequestShareSNS.php?";


    /**
     * EMAIL_CHECK, NICK_CHECK and REFERRER_CHECK point at the same script. The server can tell an
     * email check from a nickname check only by which parameter arrives, memEMail or memName.
     */
    final private static String EMAIL_CHECK = getDecryptString(DEFAULT_ADDR_NORMAL) + "/CheckIDduplication.php?";
    final private static String NICK_CHECK = getDecryptString(DEFAULT_ADDR_NORMAL) + "/CheckIDduplication.php?";
    final private static String REFERRER_CHECK = getDecryptString(DEFAULT_ADDR_NORMAL)+ "/CheckIDduplication.php?";
    /**
     * Unlike the three duplicate-check bases above, this one points at its own script and is sent
     * a "code" parameter.
     */
    final private static String RECOMMEND_CODE_CHECK = getDecryptString(DEFAULT_ADDR_NORMAL)+"/CheckReferrerExist.php?";
    final private static String COMMENT_COUNT = getDecryptString(DEFAULT_ADDR_NORMAL)+"/GetCommentsCountOnStarTweets.php?";
    final private static String ADD_MY_STAR  = getDecryptString(DEFAULT_ADDR_NORMAL)+"/AddTweetToMyKTweetService.php?";
    /**
     * DEL_MY_STAR and MY_K_DEL point at the same script. setDelMyStarURL and setMyKStarDelURL both
     * send tweetid and memid to it, in that order.
     */
    final private static String DEL_MY_STAR  = getDecryptString(DEFAULT_ADDR_NORMAL)+"/DeleteTweetFromMyKTweetService.php?";
    final private static String FORGET_PASS  = getDecryptString(DEFAULT_ADDR_NORMAL)+"/ForgotPasswordService.php?";
    final private static String STARLIST     = getDecryptString(DEFAULT_ADDR_NORMAL)+"/GetListOfStarService.php?";
    final private static String NEWTWEET     = getDecryptString(DEFAULT_ADDR_NORMAL)+"/GetNewTweetsTXDService.php?";
    /**
     * TRANSTWEET uses the teacher base. getTransTweetListWithIndex appends no format parameter to
     * it.
     */
    final private static String TRANSTWEET   = getDecryptString(DEFAULT_ADDR_TEACHER)+"/GetKrTweetList.php?"; 
    /**
     * The query-string login. LOGIN_SECRET with getLoginSecretData is the JSON-body form.
     */
    final private static String LOGIN        = getDecryptString(DEFAULT_ADDR_NORMAL)+"/LoginService.php?";
    final private static String SEL_STAR_BOARD_DATA  = getDecryptString(DEFAULT_ADDR_NORMAL)+"/GetStarBoardList.php?";
    final private static String SEL_STAR_BOARD_COMMENT = getDecryptString(DEFAULT_ADDR_NORMAL)+"/AddNewComment.php?";
    /**
     * Shared by setSignUpURL and setSignUpReferURL. Only the referrer variant adds a referrer
     * parameter.
     */
    final private static String SIGN_UP       = getDecryptString(DEFAULT_ADDR_NORMAL)+"/SignUpService_v2.php?";
    final private static String REPLY_ALL     = getDecryptString(DEFAULT_ADDR_NORMAL)+"/GetAllRepliesForSelectedTweet.php?";
    final private static String REPLY_RE_ALL  = getDecryptString(DEFAULT_ADDR_NORMAL)+"/GetAllReRepliesForSelectedTweet.php?";
    final private static String REPLY_POST    = getDecryptString(DEFAULT_ADDR_NORMAL)+"/PostNewTweetService.php?";
    final private static String REPLY_DEL     = getDecryptString(DEFAULT_ADDR_NORMAL)+"/DeleteSelectedTweet.php?";
    final private static String MY_STAR       = getDecryptString(DEFAULT_ADDR_NORMAL)+"/GetMyListService.php?";
    final private static String MY_ADD        = getDecryptString(DEFAULT_ADDR_NORMAL)+"/AddStarToMyListService.php?";
    final private static String MY_DEL        = getDecryptString(DEFAULT_ADDR_NORMAL)+"/DeleteStarFromMyListService.php?";
    final private static String MY_SEL_STAR   = getDecryptString(DEFAULT_ADDR_NORMAL)+"/GetSelectedStarTweetsTXDService.php?";
    final private static String MY_K_TXD   = getDecryptString(DEFAULT_ADDR_NORMAL)+"/GetMyKTweetsTXDService.php?";
    final private static String MY_K_DEL   = getDecryptString(DEFAULT_ADDR_NORMAL)+"/DeleteTweetFromMyKTweetService.php?";
    final private static String TODAY_STAR    = getDecryptString(DEFAULT_ADDR_NORMAL)+"/GetTodaysStarService.php?";
    final private static String LOGOUT        = getDecryptString(DEFAULT_ADDR_NORMAL)+"/LogOutService.php?";
    final private static String ACCOUNT       = getDecryptString(DEFAULT_ADDR_NORMAL)+"/GetAccountInfoService.php?";
    final private static String PASSWORD_CHANGE  = getDecryptString(DEFAULT_ADDR_NORMAL)+"/ChangePasswordService.php?";
    /**
     * setCouponRegisterUrl sends in-app purchase data (days, memid, transid) to this script.
     */
    final private static String COUPON_REGISTER  = getDecryptString(DEFAULT_ADDR_NORMAL)+"/RequestCouponService.php?";
    final private static String DELETE_ACCOUNT   = getDecryptString(DEFAULT_ADDR_NORMAL)+"/DeleteAccountService.php?";
    final private static String NOTICE           = getDecryptString(DEFAULT_ADDR_NORMAL)+"/GetKstNoticeListService.php?";
    final private static String OPTION           = getDecryptString(DEFAULT_ADDR_NORMAL)+"/GetOptionsService.php?";
    final private static String VERSION          = getDecryptString(DEFAULT_ADDR_NORMAL)+"/GetVersionInfoService.php?";
    /**
     * ENTER_DEVICE_INFO is the only base whose builder reads a value from Config instead of from
     * its arguments.
     */
    private static final String ENTER_DEVICE_INFO = getDecryptString(DEFAULT_ADDR_NORMAL)+"/EnterDeviceInfo.php?";
    private static final String HOT_TWEET = getDecryptString(DEFAULT_ADDR_NORMAL)+"/GetRankingInfo.php?";
    // 별판 좋아요
    private static final String STAR_LIKE = getDecryptString(DEFAULT_ADDR_NORMAL)+"/UpdateLikeCount.php?";
    /**
     * The query-string counterpart of POINT_HISTORY_SECRET. Both send a user id plus a from and
     * stepsize window.
     */
    private static final String POINT_HISTORY = getDecryptString(DEFAULT_ADDR_NORMAL)+"/PointHistory.php?";  
    private static final String USER_POINT = getDecryptString(DEFAULT_ADDR_NORMAL)+"/GetUserPoint.php?";
    /**
     * SAVE_INVITED_NUMBER receives the invitation data. GET_INVITED_NUMBER reads it back by the
     * same userId parameter.
     */
    private static final String SAVE_INVITED_NUMBER = getDecryptString(DEFAULT_ADDR_NORMAL)+"/SetRequestInvitation.php?";
    private static final String GET_INVITED_NUMBER = getDecryptString(DEFAULT_ADDR_NORMAL)+"/GetRequestInvitation.php?";

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 암호화된 로그인 정보
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String getLoginSecretData(String userid, String password, String deviceid) {
        // JSONObject.quote wraps each value in double quotes and escapes quotes and backslashes
        // inside it. A password such as a"b is written as "a\"b" and the JSON stays well formed.
        // The key names must match what the server reads, and the device id is sent under the key
        // "device".
        return "{\"userid\":" + JSONObject.quote(userid) + "," +
               "\"password\":" + JSONObject.quote(password) + "," +
               "\"device\":" + JSONObject.quote(deviceid) +"}";
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 암호화된 포인트 정보 페이지 주소
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String getPointHistorySecretData(String memid, int from, int stepsize) {
        // The two ints are written between literal quote marks, so the server receives them as
        // JSON strings. For from=20 and stepsize=10 the result is
        // {"userid":"...","from":"20","stepsize":"10"}. The member id is sent under the key
        // "userid".
        return "{\"userid\":" + JSONObject.quote(memid) + "," +
               "\"from\":\"" + from + "\"," +
               "\"stepsize\":\"" + stepsize +"\"}";
}

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 암호화된 SNS 공유 주소
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String getShareSNSSecretData(String email, int snscode, String devid) {
        // snscode is written as a quoted string, for example snscode 3 gives "snscode":"3". email
        // and devid go through JSONObject.quote.
        return "{\"email\":" + JSONObject.quote(email) + "," +
               "\"snscode\":\"" + snscode + "\"," +
               "\"devid\":" + JSONObject.quote(devid) +"}";
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 암호화된 IAP 정보 주소
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String getPurchaseIAPSecretData(int days, String memid, String transid) {
        // days is written as a quoted number, so 30 becomes "days":"30". memid and transid are
        // escaped by JSONObject.quote.
        return "{\"days\":\"" + days + "\"," +
               "\"memid\":" + JSONObject.quote(memid) + "," +
               "\"transid\":" + JSONObject.quote(transid) +"}";
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 암호화된 계정 데이타 주소
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String getAcountInfoSecretData(int memid) {
        // The int member id becomes a one-key object, so memid 42 gives {"memid":"42"}. No
        // escaping is needed because an int's text has no quote or backslash.
        return "{\"memid\":\"" + memid + "\"}";
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 암호화된 회원 가입 정보
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String getSignUpSecretData(String email, String username, String password,
                                                   String regid, String referrer) {
        // The five keys keep the same names as the query-string sign-up, and every value passes
        // through JSONObject.quote. The order of the arguments (email, username, password, regid,
        // referrer) differs from setSignUpURL, which takes the name first.
        return "{\"memEMail\":" + JSONObject.quote(email) + "," +
               "\"memName\":" + JSONObject.quote(username) + "," +
               "\"memPassword\":" + JSONObject.quote(password) + "," +
               "\"device_reg_id\":" + JSONObject.quote(regid) +"," +
               "\"referrer\":" + JSONObject.quote(referrer) +"}";
    }
    


    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 암호화된 비번 찾기 정보
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String getForgetPasswordSecretData(String username) {
        // The argument is named username, but it is sent under the key "userid", the same key the
        // login and change-password bodies use.
        return "{\"userid\":" + JSONObject.quote(username) + "}";
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 암호화된 비번 변경 정보
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String getChangePasswordSecretData(String username, String oldPass, String newPass) {
        // The old password goes under "password" and the new one under "newpassword". Swapping the
        // arguments would send them reversed with no error raised here.
        return "{\"userid\":" + JSONObject.quote(username) + "," +
               "\"password\":" + JSONObject.quote(oldPass) +"," +
               "\"newpassword\":" + JSONObject.quote(newPass) +"}";
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 암호화된 회원 탈퇴 정보
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String getDeleteAccountSecretData(String userid, String devid) {
        // The device id goes under "device", matching the login and resend-mail bodies.
        return "{\"userid\":" + JSONObject.quote(userid) + "," +
               "\"device\":" + JSONObject.quote(devid) +"}";
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 암호화된 번역+온라인 요청 데이타
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String getInputTransSecretData(String twtid, String memid, String content) {
        // twtid and memid are escaped by JSONObject.quote. content is placed verbatim between
        // literal quote marks, so the caller must pass text that is already JSON-safe (no
        // unescaped quote, backslash or control character) for the result to parse.
        return "{\"twtid\":" + JSONObject.quote(twtid) + "," +
               "\"memid\":" + JSONObject.quote(memid) + "," +
               "\"content\":\"" + content +"\"}";
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 암호화된 유저 포인트 요청 데이타
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String getUserPointSecretData(String userid) {
        // Same one-key {"userid":...} shape as getCashbackCheckSecretData and
        // getForgetPasswordSecretData.
        return "{\"userid\":" + JSONObject.quote(userid) + "}";
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 암호화된 쿠폰 입력
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String getEnterCouponSecretData(String memid, String copcode) {
        // The coupon code is escaped by JSONObject.quote like the member id, so codes containing
        // quotes still produce valid JSON.
        return "{\"memid\":" + JSONObject.quote(memid) + "," +
               "\"copcode\":" + JSONObject.quote(copcode) + "}";
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 암호화된 리워드 토큰 주소
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String getRewardTokenSecretData(String userid, String password, String devid) {
        // Same three keys and value order as getLoginSecretData. Only the endpoint it is paired
        // with, GET_REWARD_TOKEN, differs.
        return "{\"userid\":" + JSONObject.quote(userid) + "," +
               "\"password\":" + JSONObject.quote(password) + "," +
               "\"device\":" + JSONObject.quote(devid) + "}";
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 암호화된 Cashback 주소
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String getCashbackCheckSecretData(String userid) {
        // A one-key body. The user id is the only thing sent to CASHBACK_CHECK.
        return "{\"userid\":" + JSONObject.quote(userid) + "}";
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 암호화된 인증 메일 재발송 정보
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String getResendAuthEmailSecretData(String userid, String devid) {
        // The userid and device keys match getDeleteAccountSecretData.
        return "{\"userid\":" + JSONObject.quote(userid) + "," +
               "\"device\":" + JSONObject.quote(devid) + "}";
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 북마크 정보 주소
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String getBookmarkCheckURL(int memid, String twtid) {
        // Starting the builder from the base keeps the trailing "?", so the URL reads
        // ...php?format=json&memid=5&twtid=....
        StringBuilder sb = new StringBuilder(BOOKMARK_CHECK);
        sb.append("format=json");
        sb.append("&memid=").append(memid);
        // twtid is appended without encode, so the caller must pass a value that is already
        // URL-safe, such as digits.
        sb.append("&twtid=").append(twtid);
        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 공지사항 주소
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String getTranslationNoticeURL() {
        // Takes no arguments and only adds the format flag. Repeated calls return equal strings.
        StringBuilder sb = new StringBuilder(TRANSLATION_NOTICE);
        sb.append("format=json");
        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 번역가 랭킹 정보 주소
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String getRankTeacherURL() {
        StringBuilder sb = new StringBuilder(RANK_TEACHER);
        sb.append("format=json");
        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 번역+온라인 요청 주소
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String getTranslationInputURL(String twtid, String memid, String content) {
        // The query pairs here begin with "&" right after the base's "?". No format=json is added
        // for this endpoint.
        StringBuilder sb = new StringBuilder(TRANS_INPUT);
        sb.append("&twtid=").append(twtid);
        sb.append("&memid=").append(memid);
        // Only the free-text content goes through encode. twtid and memid are appended raw, so
        // they must already be URL-safe.
        sb.append("&content=").append(encode(content));
        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 번역 정보 요청 주소
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String getTranslationDataURL(String twtid) {
        // Sends only the tweet id, appended raw.
        StringBuilder sb = new StringBuilder(TRANS_DATA);
        sb.append("&twtid=").append(twtid);
        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 번역 좋아요 요청 주소
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String getTranslationLikeURL(int txid, String memid) {
        // txid is an int, so its text is plain digits and needs no escaping. memid is appended
        // raw.
        StringBuilder sb = new StringBuilder(TRANS_LIKE);
        sb.append("&txid=").append(txid);
        sb.append("&memid=").append(memid);
        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 번역 좋아요 요청 취소 요청 주소
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String getTranslationLikeCancelURL(int txid, String memid) {
        // Same parameters as getTranslationLikeURL. Only the base script differs.
        StringBuilder sb = new StringBuilder(TRANS_LIKE_CANCEL);
        sb.append("&txid=").append(txid);
        sb.append("&memid=").append(memid);
        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 디바이스 정보 확인 주소
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String getDeviceCheckURL(String user_id, String password, String device_id) {
        StringBuilder sb = new StringBuilder(DEVICE_CHECK);
        // The user id and password are escaped with encode because they may hold any characters.
        // The device id on the next line is appended as given.
        sb.append("&user_id=").append(encode(user_id));
        sb.append("&password=").append(encode(password));
        sb.append("&device_id=").append(device_id);
        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 디바이스 정보 갱신 주소
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String getDeviceUpdateURL(String user_id, String password, String device_id) {
        // Builds the same query as getDeviceCheckURL against DEVICE_UPDATE. A change to one
        // parameter list probably has to be made in both places.
        StringBuilder sb = new StringBuilder(DEVICE_UPDATE);
        sb.append("&user_id=").append(encode(user_id));
        sb.append("&password=").append(encode(password));
        sb.append("&device_id=").append(device_id);
        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 번역+온라인 요청 주소(히스토리)
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String getTeacherHistoryURL(String memid, int fetchindex) {
        StringBuilder sb = new StringBuilder(TEACHER_HISTORY);
        sb.append("&memid=").append(memid);
        // The paging value is sent as "index", not as the "fetchindex" name the tweet-list
        // builders use.
        sb.append("&index=").append(fetchindex);
        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // STARBOARD SNS INFO
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String getStarboardSNSCheckURL(String email, int snscode, String devid) {
        StringBuilder sb = new StringBuilder(STARBOARD_SNS);
        sb.append("format=json");
        // email and devid are appended without encode, unlike getEmailCheckURL. The caller must
        // pass URL-safe text or the query pairs may split wrongly.
        sb.append("&email=").append(email);
        sb.append("&snscode=").append(snscode);
        sb.append("&devid=").append(devid);
        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 회원가입 EMAIL확인
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String getEmailCheckURL(String email) {
        StringBuilder sb = new StringBuilder(EMAIL_CHECK);
        sb.append("format=json").append("&memEMail=").append(encode(email));
        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 회원가입 닉네임 확인
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String getNickCheckURL(String nick) {
        StringBuilder sb = new StringBuilder(NICK_CHECK);
        // Same script as the email check, but the nickname is sent as memName, and that parameter
        // name is the only thing that separates the two checks.
        sb.append("format=json").append("&memName=").append(encode(nick));
        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 회원가입  referrer
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String getReferrerCheckURL(String referrer) {
        StringBuilder sb = new StringBuilder(REFERRER_CHECK);
        // Uses the same script and the same memEMail parameter as getEmailCheckURL. For any input
        // x, getReferrerCheckURL(x) returns the same string as getEmailCheckURL(x).
        sb.append("format=json").append("&memEMail=").append(encode(referrer));
        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    //  check referrence code
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String getRecommendCheckURL(String code) {
        StringBuilder sb = new StringBuilder(RECOMMEND_CODE_CHECK);
        // The code is escaped and sent as "code" to its own script, CheckReferrerExist.
        sb.append("format=json").append("&code=").append(encode(code));
        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // comment request URL
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String getCommentCountURL(String tweetid) {
        StringBuilder sb = new StringBuilder(COMMENT_COUNT);
        // tweetid is appended raw after the format flag.
        sb.append("format=json").append("&tweetid=").append(tweetid);
        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 별판 기준 마이콘텐츠 추가 요청 주소
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String setAddMyStarURL(String memid, String tweetid, int starid) {
        StringBuilder sb = new StringBuilder(ADD_MY_STAR);
        // tweetid comes before memid in the query. The int starid is appended last.
        sb.append("format=json").append("&tweetid=").append(tweetid);
        sb.append("&memid=").append(memid);
        sb.append("&starid=").append(starid);
        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // NEWS 기준 마이별판 삭제 요청 주소
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String setDelMyStarURL(String memid, String tweetid, int starid) {
        StringBuilder sb = new StringBuilder(DEL_MY_STAR);
        // Sends tweetid and memid to the same script as setMyKStarDelURL, so both builders reach
        // the same server action.
        sb.append("format=json").append("&tweetid=").append(tweetid);
        sb.append("&memid=").append(memid);
        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 비번찾기 invoke
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String setForgetPasswordURL(String name) {
        StringBuilder sb = new StringBuilder(FORGET_PASS);
        // The name is escaped and sent under "username".
        sb.append("format=json").append("&username=").append(encode(name));
        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 스타리스트 요청 주소
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String getStarListURL() {
        // Takes no arguments. The list it requests is chosen by the server.
        StringBuilder sb = new StringBuilder(STARLIST);
        sb.append("format=json");
        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // NEWS 지정된 위치의 트윗 요청 주소
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String getNewTweetListWithIndex(int fetchINDEX, int stepsize) {
        StringBuilder sb = new StringBuilder(NEWTWEET);
        // Both paging values are ints. For index 40 and step 20 the result ends in
        // format=json&fetchindex=40&stepsize=20.
        sb.append("format=json").append("&fetchindex=").append(fetchINDEX);
        sb.append("&stepsize=").append(stepsize);
        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // TRANS 지정된 위치의 트윗 요청 주소
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String getTransTweetListWithIndex(int item) {
        StringBuilder sb = new StringBuilder(TRANSTWEET);
        // No format flag is added, so the URL is the teacher base, then "?", then
        // fetchindex=<item>, for example ...GetKrTweetList.php?fetchindex=3.
        sb.append("fetchindex=").append(item);
        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 로그인 URL
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String getLoginUrl(String email, String pass) {
        StringBuilder sb = new StringBuilder(LOGIN);
        // Both the email and the password go through encode, so characters like "&" or "=" in a
        // password cannot end the parameter early.
        sb.append("format=json").append("&username=").append(encode(email));
        sb.append("&password=").append(encode(pass));
        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // STAR BOARD data
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static String getSelStarBoardData(String starid) {
        StringBuilder sb = new StringBuilder(SEL_STAR_BOARD_DATA);
        // starid is a String here and is appended raw.
        sb.append("format=json").append("&starid=").append(starid);
        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // STAR BOARD comment
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static String setCommentStarBoard(String starid, String memid, int refid, String comment) {
        StringBuilder sb = new StringBuilder(SEL_STAR_BOARD_COMMENT);
        // starid and memid are appended raw and refid is an int. Only the comment text is escaped
        // by encode on the following line.
        sb.append("format=json").append("&starid=").append(starid);
        sb.append("&memid=").append(memid).append("&refid=").append(refid);
        sb.append("&comment=").append(encode(comment));
        return sb.toString() ;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 회원가입 request URL
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static String setSignUpURL(String name, String email, String password, String reg_id) {
        StringBuilder sb = new StringBuilder(SIGN_UP);
        // The name, email and password are escaped with encode. reg_id is appended as given and
        // must already be URL-safe.
        sb.append("format=json").append("&memName=").append(encode(name));
        sb.append("&memEMail=").append(encode(email)).append("&memPassword=").append(encode(password));
        sb.append("&device_reg_id=").append(reg_id);
        return sb.toString();
    }

    /**
     * Builds the same query as setSignUpURL and adds an escaped referrer parameter just before
     * device_reg_id. Parameter order in a query string does not change how the values map to
     * names.
     */
    public static String setSignUpReferURL(String name, String email, String password, String reg_id,
                                           String referrer) {
        StringBuilder sb = new StringBuilder(SIGN_UP);
        sb.append("format=json").append("&memName=").append(encode(name));
        sb.append("&memEMail=").append(encode(email)).append("&memPassword=").append(encode(password));
        sb.append("&referrer=").append(encode(referrer));
        sb.append("&device_reg_id=").append(reg_id);
        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 모든 댓글 요청 주소
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static String getReplyAllURL(String tweetid) {
        StringBuilder sb = new StringBuilder(REPLY_ALL);
        sb.append("format=json");
        // tweetid is appended raw.
        sb.append("&tweetid=").append(tweetid);
        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 모든 댓글의 답글 요청 주소
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static String getReplyReAllURL(String tweetid) {
        StringBuilder sb = new StringBuilder(REPLY_RE_ALL);
        sb.append("format=json");
        // Same shape as getReplyAllURL against the re-reply script.
        sb.append("&tweetid=").append(tweetid);
        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 댓글 작성 요청 주소
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static String setReplyPostURL(int memid, String comment, String tweetid, int refmemid, int refreply) {
        StringBuilder sb = new StringBuilder(REPLY_POST);
        // The reply text is escaped and sent as rplytext.
        sb.append("format=json").append("&rplytext=").append(encode(comment));
        sb.append("&memid=").append(memid).append("&tweetid=").append(tweetid);
        // refmemid and refreply are ints written as digits. The second is sent under the name
        // refrplyid.
        sb.append("&refmemid=").append(refmemid);
        sb.append("&refrplyid=").append(refreply);
        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 댓글 삭제 요청 주소
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static String setReplyDelURL(int id) {
        StringBuilder sb = new StringBuilder(REPLY_DEL);
        // The int id is sent under the name rplytblid.
        sb.append("format=json").append("&rplytblid=").append(id);
        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 마이 별판 요청 주소
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static String getMyStarURL(int id) {
        StringBuilder sb = new StringBuilder(MY_STAR);
        sb.append("format=json").append("&memid=");
        // String.valueOf(int) gives the same digits that append(int) would, so id 7 yields
        // ...&memid=7.
        sb.append(String.valueOf(id));
        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 마이 별판 추가 요청 주소
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static String setMyStarAddURL(int memid, int starid) {
        StringBuilder sb = new StringBuilder(MY_ADD);
        // Both ids are ints, so the query is only digits, for example memid=3&starid=11.
        sb.append("format=json").append("&memid=").append(String.valueOf(memid));
        sb.append("&starid=").append(String.valueOf(starid));
        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 마이 별판 삭제 요청 주소
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static String setMyStarDelURL(int memid, int starid) {
        StringBuilder sb = new StringBuilder(MY_DEL);
        // Same parameters as setMyStarAddURL against the delete script.
        sb.append("format=json").append("&memid=").append(String.valueOf(memid));
        sb.append("&starid=").append(String.valueOf(starid));
        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 마이 개별요청 주소
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static String getMySelStarWithIndex(int selectedID, int fetchINDEX, int stepsize) {
        StringBuilder sb = new StringBuilder(MY_SEL_STAR);
        // The selected id is sent as startableid, followed by the paging pair fetchindex and
        // stepsize.
        sb.append("format=json").append("&startableid=").append(selectedID);
        sb.append("&fetchindex=").append(fetchINDEX);
        sb.append("&stepsize=").append(stepsize);

        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 마이 콘텐츠 요청 주소
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static String getMyKStarTxdURL(String memid) {
        StringBuilder sb = new StringBuilder(MY_K_TXD);
        sb.append("format=json").append("&memid=").append(memid);
        // The paging window is fixed in the text. This builder always asks from index 0 with a
        // step of 50, and the caller cannot change either value.
        sb.append("&fetchindex=0&stepsize=50");
        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 마이 콘텐츠 한개 삭제 요청 주소
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static String setMyKStarDelURL(String tweetid, String memid) {
        StringBuilder sb = new StringBuilder(MY_K_DEL);
        // tweetid comes before memid, the same order setDelMyStarURL uses for the same script.
        sb.append("format=json").append("&tweetid=").append(tweetid);
        sb.append("&memid=").append(memid);
        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 오늘의 스타 정보 요청 주소
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static String getTodayStarURL() {
        StringBuilder sb = new StringBuilder(TODAY_STAR);
        // Takes no arguments and adds only the format flag.
        sb.append("format=json");
        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 로그 아웃 요청 주소
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static String setLogoutURL(String user) {
        StringBuilder sb = new StringBuilder(LOGOUT);
        // The user name is escaped and sent as username, the same name the login query uses.
        sb.append("format=json").append("&username=").append(encode(user));
        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 계정 정보 요청 주소
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static String getAccountInfoURL(int id) {
        StringBuilder sb = new StringBuilder(ACCOUNT);
        sb.append("format=json").append("&memid=");
        sb.append(String.valueOf(id));
        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 패스워드 변경 요청 주소
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static String setPassChangeURL(String user, String old_pass, String new_pass) {
        StringBuilder sb = new StringBuilder(PASSWORD_CHANGE);
        // All three values go through encode, and the old password is sent as "password" ahead of
        // "newpassword".
        sb.append("format=json").append("&username=").append(encode(user));
        sb.append("&password=").append(encode(old_pass));
        sb.append("&newpassword=").append(encode(new_pass));
        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // IAP 요청 주소
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static String setCouponRegisterUrl(int days, int memid, String transid) {
        StringBuilder sb = new StringBuilder(COUPON_REGISTER);
        // days and memid are ints turned to digits. transid is appended raw.
        sb.append("format=json").append("&days=").append(String.valueOf(days));
        sb.append("&memid=").append(String.valueOf(memid));
        sb.append("&transid=").append(transid);
        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 계정 삭제 요청 주소
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static String setDeleteAccountURL(int id) {
        StringBuilder sb = new StringBuilder(DELETE_ACCOUNT);
        // The member id is sent under the bare name "id", not memid.
        sb.append("format=json").append("&id=");
        sb.append(String.valueOf(id));
        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 서비스 공지 사항 요청 주소
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static String getNoticeURL() {
        StringBuilder sb = new StringBuilder(NOTICE);
        // Takes no arguments.
        sb.append("format=json");
        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 사용자 옵션 정보 요청 주소
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static String getOpionStateURL(int id) {
        StringBuilder sb = new StringBuilder(OPTION);
        // The member id is sent as memid for this options lookup.
        sb.append("format=json").append("&memid=");
        sb.append(String.valueOf(id));
        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 버전 정보 요청 주소
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static String getVersionURL() {
        StringBuilder sb = new StringBuilder(VERSION);
        // The platform value is fixed, so every call requests version info for os=android.
        sb.append("format=json").append("&os=android");
        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 폰 정보 전송 주소
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String getEnterDeviceInfoURL(String deviceID, String country, String operator) {
        StringBuilder sb = new StringBuilder(ENTER_DEVICE_INFO);
        // Config.GCM_REG_ID is read when this method runs, not when the class loads, so the
        // current registration id is sent. It is appended without encode.
        sb.append("format=json").append("&reg_id=").append(Config.GCM_REG_ID);
        sb.append("&device_id=").append(deviceID);
        // country and operator are appended raw and must be URL-safe, like the device id.
        sb.append("&country=").append(country);
        sb.append("&operator=").append(operator);
        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 인기 트윗 주소
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static String getHotTweetWithParameter(String param) {
        StringBuilder sb = new StringBuilder(HOT_TWEET);
        // param is appended raw as the method value and chooses which ranking the server returns.
        sb.append("format=json").append("&method=").append(param);
        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 별판 좋아요 주소
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    public static String getStarLikeWithParameter(String memberID, int tableID) {
        StringBuilder sb = new StringBuilder(STAR_LIKE);
        // The member id is sent as memberid and the int table id as starid.
        sb.append("format=json").append("&memberid=").append(memberID);
        sb.append("&starid=").append(tableID);
        return sb.toString();
    }   

	///////////////////////////////////////////////////////////////////////////////////////////////////
	// 포인트 이력 주소
	///////////////////////////////////////////////////////////////////////////////////////////////////

	public static String getPointHistoryURL(String userID, int from, int stepSize) {
		StringBuilder sb = new StringBuilder(POINT_HISTORY);
		// The same three values as getPointHistorySecretData, sent as query pairs. userID is
		// appended without escaping.
		sb.append("format=json").append("&userid=").append(userID);
		sb.append("&from=").append(from);
		sb.append("&stepsize=").append(stepSize);
		return sb.toString();
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	// 개인 포인트 주소
	///////////////////////////////////////////////////////////////////////////////////////////////////
	public static String getUserPointURL(String userID) {
		StringBuilder sb = new StringBuilder(USER_POINT);
		// The user id is appended raw.
		sb.append("format=json").append("&userid=").append(userID);

		return sb.toString();
	}
    
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 초대 요청 주소
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static String setInvitationNumber(String userID, String code, String number, String recommendCode) {
        StringBuilder sb = new StringBuilder(SAVE_INVITED_NUMBER);
        // The query names differ from the Java names: code is sent as type, number as phoneNumber
        // and recommendCode as code. All four values are appended raw.
        sb.append("format=json").append("&userId=").append(userID);
        sb.append("&type=").append(code);
        sb.append("&phoneNumber=").append(number);
        sb.append("&code=").append(recommendCode);
        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 초대 가져오기 주소
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static String getInvitationNumber(String memid) {
        StringBuilder sb = new StringBuilder(GET_INVITED_NUMBER);
        // The argument is memid, but it is sent under the name userId, matching
        // setInvitationNumber.
        sb.append("format=json").append("&userId=").append(memid);
        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 별판 댓글
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 댓글 목록
    public static final String getStarBoardDataUrl(int starid, int page) {
        StringBuilder sb = new StringBuilder(STAR_BOARD_DATA);
        // Builds a path, not a query. For starid 7 and page 2 the URL is the starboard lists base
        // followed by 7/page/2.
        sb.append(String.valueOf(starid)).append("/page/").append(String.valueOf(page));
        return sb.toString();
    }
    // 댓글 작성
    public static final String setStarBoardWrite(int selectIdx, int starid,
                                                 String user_id, String user_name, String comment) {
        StringBuilder sb;
        String encodedString;
        // A selectIdx of -1 marks a top-level comment and sends ref_id=0. Any other value,
        // including 0 or another negative, is sent as the parent comment's ref_id, so selectIdx 15
        // gives ref_id=15.
        if(selectIdx == -1) {
            sb = new StringBuilder(STAR_BOARD_WRITE);
            // The base ends with "/", so the query follows it as
            // ".../starboard/write/?star_id=...". The user fields and the comment are escaped by
            // encode.
            sb.append("?star_id=").append(String.valueOf(starid));
            sb.append("&ref_id=").append("0");  // 모댓글인 경우 0
            sb.append("&user_id=").append(encode(user_id));
            sb.append("&user_name=").append(encode(user_name));
            sb.append("&comment=").append(encode(comment));

            encodedString = sb.toString();
            // replaceAll works on the whole URL, including the decoded base. encode has already
            // turned spaces in the user fields into %20, so only spaces from other parts of the
            // string can change here.
            encodedString = encodedString.replaceAll(" ", "%20");
            return encodedString;
        } else {
            sb = new StringBuilder(STAR_BOARD_WRITE);
            sb.append("?star_id=").append(String.valueOf(starid));
            // Apart from ref_id, this branch appends the same parameters in the same order as the
            // top-level branch.
            sb.append("&ref_id=").append(selectIdx);  // 답글인 경우, 모댓글의 번호
            sb.append("&user_id=").append(encode(user_id));
            sb.append("&user_name=").append(encode(user_name));
            sb.append("&comment=").append(encode(comment));

            encodedString = sb.toString();
            // Same final space replacement as the top-level branch, applied to the reply URL.
            encodedString = encodedString.replaceAll(" ", "%20");
            return encodedString;
        }

    }

    /**
     * Deletes by path. For idx 12 and user "abc" the URL ends in /starboard/delete/12/abc.
     */
    public static final String setStarBoardDelete(int idx, String user_id) {
        StringBuilder sb = new StringBuilder(STAR_BOARD_DELETE);
        // String.valueOf on a String returns the same string, or the text "null" for a null
        // argument. user_id goes into the path without escaping.
        sb.append(String.valueOf(idx)).append("/").append(String.valueOf(user_id));
        return sb.toString();
    }

    /**
     * Path of the form like_check/<idx>/<user_id>. user_id is appended as given.
     */
    public static final String setStarBoardLikeCheck(int idx, String user_id) {
        StringBuilder sb = new StringBuilder(STAR_BOARD_LIKE_CHECK);
        sb.append(idx).append("/").append(user_id);
        return sb.toString();
    }

    /**
     * Same shape as setStarBoardLikeCheck against the like path.
     */
    public static final String setStarBoardLike(int idx, String user_id) {
        StringBuilder sb = new StringBuilder(STAR_BOARD_LIKE);
        sb.append(idx).append("/").append(user_id);
        return sb.toString();
    }

    /**
     * Same shape against the like_cancel path. Only the base differs among the three like
     * builders.
     */
    public static final String setStarBoardLikeCancel(int idx, String user_id) {
        StringBuilder sb = new StringBuilder(STAR_BOARD_LIKE_CANCEL);
        sb.append(idx).append("/").append(user_id);
        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 암호화된 Address를 얻어오는데 사용된다.
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static String getDecryptString(String encryptStr) {
        // base64 로 디코딩한다.
        byte[] decryptBase64String = Base64.decode(encryptStr, Base64.DEFAULT);

        // AES 알고리즘을 이용해 복호화를 풀어낸다.
        byte[] decryptAESBytes = StringCodec.aesDecrypt(decryptBase64String, AES_SECRET_KEY.getBytes(), null);

        // url디코딩을 한다
        String decryptUrlBytes = StringCodec.urldecode(new String(decryptAESBytes));

        // This runs once for each endpoint field during class initialization. An exception from
        // Base64.decode or from the decryption step leaves the class uninitialized, so every later
        // use of RequestUrl fails too. new String here uses the platform default charset.
        return decryptUrlBytes;
    }



    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 쿼리 값 URL 인코딩 (공백은 %20)
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    static String encode(String value) {
        // Escapes free-text values for use inside a query string. The URL builders call this only
        // on fields that may contain spaces or reserved characters.
        try {
            // String.valueOf turns a null into the text "null" instead of throwing. URLEncoder
            // escapes a literal plus as %2B and writes spaces as "+", and the replace then turns
            // only those into %20. For example, "a b+c" becomes "a+b%2Bc" and then "a%20b%2Bc".
            return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run. If it
            // did, the value would be returned unescaped.
            return value;
        }
    }
}
