package standin;

import java.util.HashMap;
import java.util.Map;

/**
 * The backend stand-in's one table of routes: request path (any host, http or https) -> handler. Handlers live in
 * a class per area (UploadRoutes, ...). An unknown path answers 404 and is
 * printed to stderr.
 */
public final class Routes {
    /** Answers a request: a {@link Reply}, or any object sent as JSON with status 200. */
    public interface Route {
        Object answer(Request q) throws Exception;
    }

    static final Map<String, Route> TABLE = new HashMap<>();

    private Routes() { }

    private static void on(String path, Route route) {
        if (TABLE.put(path, route) != null) throw new IllegalStateException("route given twice: " + path);
    }

    static {
        // cloud upload and its tokens
        on("/", UploadRoutes::upload);
        on("/token/qn_audio_upload.do", q -> UploadRoutes.token(q, "upload_token"));
        on("/token/qn_image_upload.do", q -> UploadRoutes.token(q, "upload_token"));
        on("/token/qn_video_upload.do", q -> UploadRoutes.token(q, "upload_transcoding_token"));
        // the start and the Me tab
        on("/common/getVersionList.do", CommonRoutes::versionList);
        on("/common/cityList.do", CommonRoutes::cityList);
        on("/common/shufflingList.do", CommonRoutes::shufflingList);
        on("/common/commonCatalogoryList.do", CommonRoutes::catalogList);
        on("/members2/findMemberInfo.do", AccountRoutes::findMemberInfo2);
        on("/dongtai/saveDongtai.do", DongtaiRoutes::saveDongtai);

        // shared social endpoints
        on("/member/findMemberInfo.do", AccountRoutes::findMemberInfo);
        on("/common2/addAttention.do", SocialRoutes::addAttention);
        on("/common2/checkIsAttentioned.do", SocialRoutes::checkIsAttentioned);
        on("/common2/addCollection.do", SocialRoutes::addCollection);
        on("/common2/checkIsCollectioned.do", SocialRoutes::checkIsCollectioned);
        on("/zan/addZan.do", SocialRoutes::addZan);
        on("/questions2/addBrowseCount.do", SocialRoutes::addBrowseCount);
        on("/questions2/findReviewList.do", SocialRoutes::findReviewList);
        on("/questions2/addRaidersReview.do", SocialRoutes::addRaidersReview);
        on("/questions2/findRaidersReviewReplyList.do", SocialRoutes::findRaidersReviewReplyList);
        on("/questions2/addReplayRaidersReview.do", SocialRoutes::addReplayRaidersReview);
        on("/share/addShare.do", SocialRoutes::addShare);
        on("/common2/addReport.do", SocialRoutes::addReport);

        // shared area endpoints
        on("/members2/getMobileValidatecode.do", AccountRoutes::getMobileValidatecode);
        on("/members2/memberRegister.do", AccountRoutes::memberRegister);
        on("/members2/memberThirdLogin.do", AccountRoutes::memberThirdLogin);
        on("/members2/checkThirdLoginMember.do", AccountRoutes::checkThirdLoginMember);
        on("/members2/updateMemberInfo.do", AccountRoutes::updateMemberInfo);
        on("/members2/updateMemberIcon.do", AccountRoutes::updateMemberIcon);
        on("/members2/findAttentionMemberList.do", AccountRoutes::findAttentionMemberList);
        on("/members2/findMemberRankList.do", AccountRoutes::findMemberRankList);
        on("/members2/findMemberMessageList.do", AccountRoutes::findMemberMessageList);
        on("/members2/updateMemberMessage.do", AccountRoutes::updateMemberMessage);
        on("/common2/findGradeList.do", q -> CommonRoutes.levels(q, "grades"));
        on("/common2/findSubjectList.do", CommonRoutes::subjects);
        on("/dongtai/dongtaiList.do", DongtaiRoutes::dongtaiList);
        on("/story/storyList.do", StoryRoutes::storyList);
        on("/story/storydubList.do", StoryRoutes::storydubList);
        on("/activities/saveActWorks.do", ActivityRoutes::saveActWorks);
        on("/questions2/findQuestionList.do", QuestionRoutes::findQuestionList);
        on("/questions2/findAnswerList.do", QuestionRoutes::findAnswerList);
        on("/questions2/buyAnswer.do", QuestionRoutes::buyAnswer);
        on("/golds2/selectMyGold.do", QuestionRoutes::selectMyGold);
        // account
        on("/members2/memberLogin.do", LoginRoutes::memberLogin);
        on("/member/setMemberPassword.do", LoginRoutes::setMemberPassword);
        // profile and social
        on("/story/userStroylist.do", ProfileRoutes::userStroylist);
        on("/story/userColStroylist.do", ProfileRoutes::userColStroylist);
        on("/story/colStorydublst.do", ProfileRoutes::colStorydublst);
        on("/crazystory/colCrazyStorydublst.do", ProfileRoutes::colCrazyStorydublst);
        on("/common/addSuggest.do", ProfileRoutes::addSuggest);
        // scenarios
        on("/story/storyDetails.do", ScenarioRoutes::storyDetails);
        on("/story/storyDetailRead.do", ScenarioRoutes::storyDetailRead);
        on("/story/readDetail.do", ScenarioRoutes::readDetail);
        on("/story/storyRuleList.do", ScenarioRoutes::storyRuleList);
        on("/common/hotwordList.do", ScenarioRoutes::hotwordList);
        on("/mqMessage/send.do", ScenarioRoutes::mqSend);
        // dubbing
        on("/story/storyDubDetails.do", DubRoutes::storyDubDetails);
        on("/story/roleContentlist.do", DubRoutes::roleContentlist);
        // crazy story
        on("/crazystory/crazyStoryByRand.do", CrazyRoutes::crazyStoryByRand);
        on("/crazystory/crazyStorydublist.do", CrazyRoutes::crazyStorydublist);
        on("/crazystory/crazyDetails.do", CrazyRoutes::crazyDetails);
        on("/crazystory/crazydublist.do", CrazyRoutes::crazydublist);
        on("/crazystory/crazyCardlist.do", CrazyRoutes::crazyCardlist);
        on("/crazystory/saveCrazystory.do", CrazyRoutes::saveCrazystory);
        on("/crazystory/crazydubDetails.do", CrazyRoutes::crazydubDetails);
        // community
        on("/dongtai/topicList.do", FeedRoutes::topicList);
        on("/dongtai/dongtaiDetail.do", FeedRoutes::dongtaiDetail);
        on("/dongtai/zanDongtaiList.do", FeedRoutes::zanDongtaiList);
        on("/dongtai/delDongtai.do", FeedRoutes::delDongtai);
        // contests and rankings
        on("/activities/list.do", ContestRoutes::list);
        on("/activities/detail.do", ContestRoutes::detail);
        on("/activities/findAwardByActId.do", ContestRoutes::findAwardByActId);
        on("/activities/actWorksList.do", ContestRoutes::actWorksList);
        on("/activities/editActiveNum.do", ContestRoutes::editActiveNum);
        on("/activities/actWorkDetails.do", ContestRoutes::actWorkDetails);
        on("/common/starlist.do", ContestRoutes::starlist);
        on("/common/stardubList.do", ContestRoutes::stardubList);
        // homework help and notifications
        on("/questions2/addQuestionNew.do", HomeworkRoutes::addQuestionNew);
        on("/questions2/answerQuestionNew.do", HomeworkRoutes::answerQuestionNew);
        on("/dongtai/shequIfoList.do", HomeworkRoutes::shequIfoList);
        on("/dongtai/editShequIsread.do", q -> HomeworkRoutes.markRead(q, "posts"));
        on("/story/worksIfoList.do", HomeworkRoutes::worksIfoList);
        on("/story/editWorkIsread.do", q -> HomeworkRoutes.markRead(q, "works"));
        on("/answer/answerInfoList.do", HomeworkRoutes::answerInfoList);
        on("/answer/editAnswerIsread.do", q -> HomeworkRoutes.markRead(q, "answers"));
        // older Q&A
        on("/common2/findPubadvertList.do", QaRoutes::findPubadvertList);
        on("/questions2/addQuestion.do", QaRoutes::addQuestion);
        on("/questions2/addQuestionReward.do", QaRoutes::addQuestionReward);
        on("/questions2/answerQuestion.do", QaRoutes::answerQuestion);
        on("/questions2/addSendflowersrecord.do", QaRoutes::addSendflowersrecord);
        on("/questions2/findQuestionDetail.do", QaRoutes::findQuestionDetail);
        on("/questions2/findAnswerQuestionList.do", QaRoutes::findAnswerQuestionList);
        on("/questions2/findCollectionQuestionList.do", QaRoutes::findCollectionQuestionList);
        on("/common2/findInviterecordList.do", QaRoutes::findInviterecordList);
        on("/common2/addInviterecord.do", QaRoutes::addInviterecord);
        on("/members/findDaDaMemberInfo.do", QaRoutes::findDaDaMemberInfo);
        on("/golds/addAnswerGold.do", QaRoutes::addAnswerGold);
        // older groups, cash-out and recharge
        on("/groups2/findGroupsList.do", GroupRoutes::findGroupsList);
        on("/groups2/findGroupsInfo.do", GroupRoutes::findGroupsInfo);
        on("/groups2/addGroups.do", GroupRoutes::addGroups);
        on("/groups2/updateGroupsIcon.do", GroupRoutes::updateGroupsIcon);
        on("/groups2/updateGroupsInfo.do", GroupRoutes::updateGroupsInfo);
        on("/groups2/addGroupsMembers.do", GroupRoutes::addGroupsMembers);
        on("/groups2/delGroupsMember.do", GroupRoutes::delGroupsMember);
        on("/groups2/findGroupsMembers.do", GroupRoutes::findGroupsMembers);
        on("/groups2/findGroupschatroomList.do", GroupRoutes::findGroupschatroomList);
        on("/groups2/addGroupschatroom.do", GroupRoutes::addGroupschatroom);
        on("/members2/findPayBindData.do", GroupRoutes::findPayBindData);
        on("/golds2/applyMakecash.do", GroupRoutes::applyMakecash);
        on("/golds/checkMakecash.do", GroupRoutes::checkMakecash);
        on("/golds/takeMoney.do", GroupRoutes::takeMoney);
        on("/golds2/addOrderGold.do", GroupRoutes::addOrderGold);
        on("/order/addOrderGold.do", GroupRoutes::addOrderGold2);

    }
}
