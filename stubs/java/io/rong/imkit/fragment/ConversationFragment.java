// Stand-in for the RongCloud IM SDK class io.rong.imkit.fragment.ConversationFragment (no network; in-memory chat).
package io.rong.imkit.fragment;

import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.pelderix.meetoftuhao.R;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.notification.MessageNotificationManager;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * One conversation: its stored messages in a list over the input bar (RongExtension, id
 * rc_extension). The conversation comes from the uri rong://{package}/conversation/{type}?targetId=..
 * (setUri, else the activity's intent data). While shown, its messages count as read and the list
 * follows every change of the conversation.
 */
public class ConversationFragment extends Fragment implements AbsListView.OnScrollListener {
    private static final String TAG = "ConversationFragment";
    private Uri uri;
    private Conversation.ConversationType conversationType;
    private String targetId;
    private ListView listView;
    private RongExtension extension;
    private MessageListAdapter adapter;
    private boolean reloading;
    private MediaRecorder recorder;
    private File voiceFile;
    private long voiceStart;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final RongIMClient.StoreObserver observer = (type, id) -> {
        if (type == conversationType && TextUtils.equals(id, targetId)) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                reload();
            } else {
                mainHandler.post(this::reload);
            }
        }
    };

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        if (uri == null && getActivity() != null) {
            uri = getActivity().getIntent().getData();
        }
        return uri;
    }

    public MessageListAdapter onResolveAdapter(Context context) {
        return new MessageListAdapter(context);
    }

    public MessageListAdapter getMessageAdapter() {
        return adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        Uri current = getUri();
        if (current != null) {
            try {
                conversationType = Conversation.ConversationType.valueOf(current.getLastPathSegment().toUpperCase(Locale.US));
            } catch (RuntimeException e) {
                conversationType = Conversation.ConversationType.PRIVATE;
            }
            targetId = current.getQueryParameter("targetId");
        }
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(context);
        listView.setDivider(null);
        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.setOnScrollListener(this);
        extension = new RongExtension(context);
        extension.setId(R.id.rc_extension);
        extension.setConversation(this, conversationType);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(extension, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adapter = onResolveAdapter(context);
        adapter.setOnItemHandlerListener((position, data, v) -> onResendItemClick(data));
        listView.setAdapter(adapter);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (conversationType != null && targetId != null) {
            MessageNotificationManager.getInstance().onConversationOpened(conversationType, targetId);
            RongIMClient.getInstance().addStoreObserver(observer);
        }
        reload();
    }

    @Override
    public void onPause() {
        super.onPause();
        RongIMClient.getInstance().removeStoreObserver(observer);
        MessageNotificationManager.getInstance().onConversationClosed(conversationType, targetId);
    }

    @Override
    public void onDestroyView() {
        stopRecording();
        super.onDestroyView();
    }

    /** Marks the conversation read and shows its stored messages, oldest first. */
    private void reload() {
        if (reloading || adapter == null || conversationType == null || targetId == null) {
            return;
        }
        reloading = true;
        try {
            RongIMClient.getInstance().clearMessagesUnreadStatus(conversationType, targetId, null);
            List<Message> latest = RongIMClient.getInstance().getLatestMessages(conversationType, targetId, Integer.MAX_VALUE);
            adapter.clear();
            for (int i = latest.size() - 1; i >= 0; i--) {
                adapter.add(UIMessage.obtain(latest.get(i)));
            }
            adapter.notifyDataSetChanged();
        } finally {
            reloading = false;
        }
    }

    private void send(MessageContent content) {
        RongIM.getInstance().sendMessage(Message.obtain(targetId, conversationType, content), null, null,
                (IRongCallback.ISendMessageCallback) null);
    }

    public void onSendToggleClick(View v, String text) {
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.trim())) {
            send(TextMessage.obtain(text));
        }
    }

    /** Sends each picked picture (uri string keys) as an image message. */
    public void onImageResult(LinkedHashMap<String, Integer> selectedMedias, boolean origin) {
        for (String picked : selectedMedias.keySet()) {
            Uri image = Uri.parse(picked);
            send(ImageMessage.obtain(image, image, origin));
        }
    }

    /** Hold to record: down starts, up sends a voice message of at least one second, cancel drops it. */
    public void onVoiceInputToggleTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            stopRecording();
            try {
                voiceFile = File.createTempFile("voice", ".amr", v.getContext().getCacheDir());
                recorder = new MediaRecorder();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setOutputFile(voiceFile.getAbsolutePath());
                recorder.prepare();
                recorder.start();
                voiceStart = System.currentTimeMillis();
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "cannot record", e);
                stopRecording();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP && recorder != null) {
            int seconds = (int) ((System.currentTimeMillis() - voiceStart) / 1000);
            File recorded = voiceFile;
            voiceFile = null;
            stopRecording();
            if (seconds >= 1) {
                send(VoiceMessage.obtain(Uri.fromFile(recorded), seconds));
            } else {
                recorded.delete();
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            stopRecording();
        }
    }

    private void stopRecording() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stopped before any sound was taken
            }
            recorder.release();
            recorder = null;
        }
        if (voiceFile != null) {
            voiceFile.delete();
            voiceFile = null;
        }
    }

    /** Sends a failed message again, in place of the failed copy. */
    public void onResendItemClick(Message message) {
        RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()}, null);
        send(message.getContent());
    }

    public void onEditTextClick(EditText editText) {
    }

    /** Switches the bar between the text box and the hold-to-talk button. */
    public void onSwitchToggleClick(View v, ViewGroup inputLayout) {
        View audio = inputLayout.findViewById(R.id.rc_audio_input_toggle);
        boolean toVoice = audio.getVisibility() != View.VISIBLE;
        audio.setVisibility(toVoice ? View.VISIBLE : View.GONE);
        extension.getInputEditText().setVisibility(toVoice ? View.GONE : View.VISIBLE);
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (extension != null) {
            for (IPluginModule plugin : extension.getPluginModules()) {
                plugin.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /** @return true when the fragment used the back press itself */
    public boolean onBackPressed() {
        return false;
    }
}
