package cn.melnotec.app.homework.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.PopupWindow;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.entity.Question;
import cn.melnotec.app.testing.App;
import cn.melnotec.app.utils.corppicture.CropImageActivity;
import standin.Store;

/** What the older Q&A tests do as the user does it: popups, picked photos, replies of started screens. */
final class OldQa {
    private OldQa() { }

    /** Taps the view id in the popup the screen shows last. */
    static void tapInPopup(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(id).performClick();
    }

    /** Answers the screen's latest request for a result with code and data, as the started screen does. */
    static Intent answer(Activity screen, int code, Intent data) {
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(asked.intent, code, data);
        return asked.intent;
    }

    /** Runs the started screen (from its intent) to its result: act on it, then hand its reply back to the caller. */
    static <T extends Activity> T run(Activity caller, Class<T> type, java.util.function.Consumer<T> act) {
        ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(type.getName(), asked.intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, asked.intent).setup().get();
        act.accept(screen);
        shadowOf(caller).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    /** Picks a photo from the gallery (the camera popup's 相册) and crops it, as the screen asks for them. */
    static void pickPhoto(Activity screen) throws Exception {
        tapInPopup(R.id.bt_photo);
        File photo = File.createTempFile("photo", ".png");
        Files.copy(OldQa.class.getResourceAsStream("/photo.png"), photo.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        answer(screen, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        run(screen, CropImageActivity.class, crop -> crop.findViewById(R.id.btn_crop_ok).performClick());
    }

    /** The question qid as the older lists hand it to its detail screen, for the member viewer. */
    static Question question(long qid, long viewer) {
        Map<String, Object> row = Store.find("questions", "id", qid);
        Question q = new Question();
        q.setId(Store.str(row.get("id")));
        q.setUserid(Store.str(row.get("userid")));
        q.setUsername(Store.str(Store.find("members", "userid", row.get("userid")).get("nickname")));
        q.setContent(Store.str(row.get("title")));
        q.setIcon(Store.str(row.get("qicon")));
        q.setSicon(Store.str(row.get("qsicon")));
        q.setReward(Store.str(row.get("reward")));
        q.setSubject(Store.str(row.get("subjectnames")));
        q.setGrade(Store.str(row.get("gradenames")));
        q.setCreateTime(Store.str(row.get("createtime")));
        q.setAnswerNum(String.valueOf(Store.where("answers", "questionid", qid).size()));
        boolean bought = false;
        for (Map<String, Object> b : Store.where("answerbuys", "qid", qid)) bought |= Store.str(b.get("userid")).equals(String.valueOf(viewer));
        q.setIsbuy(bought ? "1" : "0");
        return q;
    }

    /** Starts the screen with the "initValues" bundle its callers pass. */
    static <T extends Activity> T start(Class<T> type, Bundle initValues) {
        return App.start(type, initValues);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
