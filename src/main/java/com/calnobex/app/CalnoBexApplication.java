package com.calnobex.app;

import android.app.Application;

import com.calnobex.app.data.NewTweetDataItem;
import com.calnobex.app.data.StarDataItem;
import com.calnobex.app.data.TransTweetDataItem;
import com.calnobex.app.data.TweetDataItem;

import java.util.ArrayList;

/**
 * 케이스타 전역 상태 저장 용도
 */
public class CalnoBexApplication extends Application {

    public KstarTabGroup1Activity 	mKstarTabGroup1Activity 	= null;
    public KstarTabGroup2Activity 	mKstarTabGroup2Activity 	= null;
    public KstarTabGroup3Activity 	mKstarTabGroup3Activity 	= null;
    public KstarTabGroup4Activity 	mKstarTabGroup4Activity 	= null;
    public KstarTabGroup5Activity 	mKstarTabGroup5Activity 	= null;

    public int currentTabNumber = 0;				// 현재 선택된 탭(0, 1, 2, 3, 4)
    public int currentTab1State = -1;				// 현재 선택된  타임라인 탭 내 상태
    //--------------------------------------------------------------------------------------------


    // <--- 번역페이지 및 내 트윗 페이지로 데이터를 넘겨주기 위함
    public TransTweetDataItem translationPageParam = null;
    // --->

    public int KstarLoggedInMemberId 			= -1;			// 현재 앱에 로그인한 멤버의 ID
    public String KstarLoggedInMember 			= "";			// 현재 앱에 로그인한 멤버의 닉네임
    public String KstarLoggedInMemberEmail 			= "";			// 현재 앱에 로그인한 멤버의 EMAIL
    public String KstarLoggedInMemberPassWord 			= "";			// 현재 앱에 로그인한 멤버의 PASSWORD

    public int KstarLoggedInMemberPoint 		= -1;			// 현재 앱에 로그인한 멤버의 포인트
    public int KstarLoggedInMemberTPoint 		= -1;			// 현재 앱에 로그인한 멤버의 T포인트
    public int KstarLoggedInTransTweetCount		= -1;			// 현재 앱에 로그인한 멤버의 번역갯수
    public int KstarLoggedInApproveTweetCount	= -1;			// 현재 앱에 로그인한 멤버의 승인갯수
    public int KstarLoggedInApproveRatio		= -1;			// 현재 앱에 로그인한 멤버의 승인율

    public int KstarLoggedInMemberRemainingDays 		= 0;		// 현재 앱에 로그인한 멤버의 남은일자(잔여일)
    public String KstarLoggedInMemberReferralCode 			= "";			// 현재 앱에 로그인한 멤버의 추천코드
    public int KstarLoggedInMemberIsActived 	= -2;		// 현재 앱에 로그인한 멤버의 사용자 상태(유료/무료)

    public String KstarLoggedUsedDays			= "0";			// 로그인한 멤버의 사용한 일자
    public String KstarLoggedRemainedDays		= "0";		// 로그인한 멤버의 남은 일자
    public String KstarMemberValidityDate		= "";		// 로그인한 멤버의 유료기간 만료일자


    public boolean isMemberLoggedIn 						= false;			// 회원이 로그인된 케이스타 앱인지 여부 판단 변수
    public boolean isMemberValidityPresent 					= false;			// 로그인한 회원의 결제기간 유무

    public int newTweetItemClickPosition 						= -1;				// 사용자가 클릭한 뉴 트윗 아이템의 순서
    public int transTweetItemClickPosition 						= -1;				// 사용자가 클릭한 오역 트윗 아이템의 순서
    public int myTweetItemClickPosition 						= -1;				// 사용자가 클릭한 내  트윗 아이템의 순서
    public int starListClickPosition 							= -1;				// 사용자가 클릭한 스타 리스트의 순서
    public int selTweetItemClickPosition 						= -1;				// 사용자가 클릭한 선정 트윗 아이템의 순서
    public int rankTweetItemClickPosition 						= -1;				// 사용자가 클릭한 랭크 트윗 아이템의 순서


    public ArrayList<StarDataItem> starDataList 				= new ArrayList<StarDataItem>();		// 스타 리스트

    public ArrayList<NewTweetDataItem> newTweetList 			= null;								// 뉴 트윗 리스트
    public ArrayList<TransTweetDataItem> transTweetList 		= null;								// 오역 트윗 리스트
    public ArrayList<TweetDataItem> myTweetList 				= null;								// 내 트윗 리스트
    public ArrayList<TweetDataItem> rankTweetList 				= null;								// 랭크 트윗 리스트
    public ArrayList<TweetDataItem> selTweetList 				= null;								// 선정 트윗 리스트

    /**
     * 어플리케이션 최초 실행시 호출된다.
     */
    public void onCreate() {
        // AsyncTask 클래스를 미리 로드한다
        try {
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException ex) {
        }
        super.onCreate();
    }

    /**
     * 케이스타에서 사용되는 데이터 생성
     * 스타, 트윗 등 오브젝트공간 생성
     */
    public void createDataObject(){
        if(starDataList == null){
            starDataList = new ArrayList<StarDataItem>();
        }
        if(newTweetList == null){
            newTweetList = new ArrayList<NewTweetDataItem>();
        }
        if(transTweetList == null){
            transTweetList = new ArrayList<TransTweetDataItem>();
        }
        if(myTweetList == null){
            myTweetList = new ArrayList<TweetDataItem>();
        }
        if(rankTweetList == null){
            rankTweetList = new ArrayList<TweetDataItem>();
        }
        if(selTweetList == null){
            selTweetList = new ArrayList<TweetDataItem>();
        }
    }

    /**
     * 	사용자 정보 초기화
     */
    public void initUserState(){
        KstarLoggedInMemberId 					= -1;
        KstarLoggedInMember 					= null;
        KstarLoggedInMemberEmail 				= null;
        KstarLoggedInMemberPassWord 			= null;
        KstarLoggedInMemberPoint 				= -1;
        KstarLoggedInMemberRemainingDays 		= -1;
        KstarLoggedInMemberReferralCode 		= null;
        KstarLoggedUsedDays						= null;
        KstarLoggedRemainedDays					= null;
        KstarMemberValidityDate					= null;

        isMemberLoggedIn 						= false;
        isMemberValidityPresent 				= false;
    }

    /**
     * 각종 데이터 초기화
     */
    public void initData(){
        newTweetItemClickPosition 						= -1;				// 사용자가 클릭한 뉴 트윗 아이템의 순서
        transTweetItemClickPosition 					= -1;				// 사용자가 클릭한 오역 트윗 아이템의 순서
        myTweetItemClickPosition 						= -1;				// 사용자가 클릭한 내  트윗 아이템의 순서
        starListClickPosition 							= -1;				// 사용자가 클릭한 스타 리스트의 순서
        selTweetItemClickPosition 						= -1;				// 사용자가 클릭한 선정 트윗 아이템의 순서
        rankTweetItemClickPosition 						= -1;				// 사용자가 클릭한 랭크 트윗 아이템의 순서


        if( (starDataList != null) && (starDataList.size() > 0) ){
            starDataList.clear();
            starDataList = null;
        }

        if( (newTweetList != null) && (newTweetList.size() > 0) ){
            newTweetList.clear();
            newTweetList = null;
        }

        if( (transTweetList != null) && (transTweetList.size() > 0) ){
            transTweetList.clear();
            transTweetList = null;
        }

        if( (myTweetList != null) && (myTweetList.size() > 0) ){
            myTweetList.clear();
            myTweetList = null;
        }

        if( (rankTweetList != null) && (rankTweetList.size() > 0) ){
            rankTweetList.clear();
            rankTweetList = null;
        }

        if( (selTweetList != null) && (selTweetList.size() > 0) ){
            selTweetList.clear();
            selTweetList = null;
        }
    }


    /**
     * 웹스타 ID 값을 사용해서 영어스타명을 가져온다..
     * @param starWebId 스타아이디(웹)
     * @return 영어 스타명, 없으면 빈 문자열
     */
    public String getStarNameByWebId(int starWebId){
        String StarName = "";
        for(int i = 0 ; i < starDataList.size(); i++){
            if(starWebId == starDataList.get(i).getStarWebId()){
                StarName = starDataList.get(i).getStarNameEng();
                break;
            }
        }
        return StarName;
    }


    /**
     * 웹스타 ID 값을 사용해서 한글 스타명을 가져온다..
     * @param starWebId 스타아이디(웹)
     * @return 한글 스타명, 없으면 빈 문자열
     */
    public String getStarKorNameByWebId(int starWebId){
        String StarName = "";
        for(int i = 0 ; i < starDataList.size(); i++){
            if(starWebId == starDataList.get(i).getStarWebId()){
                StarName = starDataList.get(i).getStarNameKor();

                break;
            }
        }
        return StarName;
    }

    /**
     * 웹 스타 아이디값으로 스타의 좋아요 수를 가져온다.
     * @param starWebId 스타아이디(웹)
     * @return 좋아요 수, 없으면 -1
     */
    public int getStarLikeCount(int starWebId){
        int likeCount = -1;
        for(int i = 0 ; i < starDataList.size(); i++){
            if(starWebId == starDataList.get(i).getStarWebId()){
                likeCount = starDataList.get(i).getStarLikeCount();
                break;
            }
        }
        return likeCount;
    }


    /**
     * 스타이미지 URL을 가져온다..
     * @param starWebId 스타아이디(웹)
     * @return 스타이미지 URL, 없으면 빈 문자열
     */
    public String getStarImageByWebId(int starWebId){
        String StarImageUrl = "";
        for(int i = 0 ; i < starDataList.size(); i++){
            if(starWebId == starDataList.get(i).getStarWebId()){
                StarImageUrl = starDataList.get(i).getStarImageUrl();
                break;
            }
        }
        return StarImageUrl;
    }


    /**
     * 웹 스타 아이디값으로 어레이에서 스타 아이템 위치를 가져옴
     * @param starWebId 스타아이디(웹)
     * @return int 위치, 없으면 -1
     */
    public int getStarDataPosition(int starWebId){
        int position = -1;
        for(int i = 0 ; i < starDataList.size(); i++){
            if(starWebId == starDataList.get(i).getStarWebId()){
                position = i;
                break;
            }
        }
        return position;
    }

}
