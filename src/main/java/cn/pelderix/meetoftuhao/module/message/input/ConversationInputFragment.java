/*
 * Customizes the base conversation screen's input bar. It wires the app's own picture, emoticon
 * and send buttons beside the extension view, swaps in a filtering message adapter, and lets a
 * host intercept sending, resending, voice touches and image results. onViewCreated looks up the
 * views first. It then reads the conversation type and target id from the fragment URI and builds
 * the emoticon tabs and the image plugin. The emoticon panel's visibility is shared state: the
 * emoticon button toggles it, and scrolling, tapping the edit text or switching input mode hide
 * it. Each intercepted callback goes to the InputListener first and falls back to the base
 * behaviour unless the listener returns true.
 */
package cn.pelderix.meetoftuhao.module.message.input;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.module.message.adapter.MessageFilterAdapter;

import frame.listener.ClickDelegate;

import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.emoticon.EmoticonTabAdapter;
import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.ImagePlugin;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class ConversationInputFragment extends ConversationFragment implements View.OnClickListener {
    /**
     * Parsed from the URI in initConversation. targetId is the value that gates every button
     * click.
     */
    private Conversation.ConversationType conversationType;
    private String targetId;

    /**
     * 表情 Tab 适配器
     */
    private EmoticonTabAdapter emoticonTabAdapter;

    /**
     * 扩展类实例
     */
    private RongExtension extension;

    /**
     * 扩展模块
     */
    private List<IExtensionModule> extensionModules;

    /**
     * 图片插件
     */
    private ImagePlugin imagePlugin;

    /**
     * 发送按钮实例
     */
    private View sendToggle;

    /**
     * 发送按钮TextView
     */
    private TextView sendToggleText;

    /**
     * 图片选择按钮 ImageView 实例
     */
    private ImageView pictureToggle;

    /**
     * Clicked from code to leave voice mode before the emoticon panel opens.
     */
    private View voiceToggle;

    /**
     * 表情按钮 ImageView 实例
     */
    private ImageView emoticonToggle;

    /**
     * 输入框 ViewGroup 实例
     */
    private ViewGroup containerLayout;

    /**
     * 音频输入按钮实例
     */
    private View audioInputToggle;

    /**
     * 输入框实例
     */
    private EditText editText;

    /**
     * 扩展事件监听
     */

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    /**
     * When this is unset, every intercepted callback runs the base fragment's handling.
     */
    private InputListener inputListener;

    /**
     * In each method, returning true consumes the event. Returning false lets the base fragment
     * handle it as usual.
     */
    public interface InputListener {
        //语音触摸事件，返回true终止事件传递
        boolean onVoiceInputTouch(View v, MotionEvent event);

        //发送消息，返回true终止事件传递
        boolean onSendToggle(View v, String message);

        //重发消息，返回true终止事件传递
        boolean onResend(Message message);

        //选择图片，返回true终止事件传递
        boolean onImagesSelected(LinkedHashMap<String, Integer> images, boolean origin);
    }

    public interface RefreshListener {
        void onInputResumed();
    }

    /**
     * Notified from onResume, after the base fragment has resumed.
     */
    private RefreshListener refreshListener;

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    @Override
    public MessageListAdapter onResolveAdapter(Context context) {
        // Supplies the app's adapter instead of the default message list adapter.
        return new MessageFilterAdapter(context);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be looked up before initConversation, because initImagePlugin reads plugin
        // modules from the extension view found here.
        initViews(view);

        initConversation();

    }

    @Override
    public void onResume() {
        super.onResume();
        refreshListener.onInputResumed();

    }

    private void initConversation() {
        // A last segment such as "private" becomes "PRIVATE" and maps to ConversationType.PRIVATE.
        // valueOf throws IllegalArgumentException for a segment that matches no constant.
        // Locale.US keeps the upper-casing independent of the device language.
        String conversationTypeStr = getUri().getLastPathSegment().toUpperCase(Locale.US);
        conversationType = Conversation.ConversationType.valueOf(conversationTypeStr);
        // This is null when the query has no targetId, and onClick then ignores every button.
        targetId = getUri().getQueryParameter("targetId");
        extensionModules = RongExtensionManager.getInstance().getExtensionModules();

        // The adapter only collects tabs here. Its views are bound lazily on the first toggle.
        this.emoticonTabAdapter = new EmoticonTabAdapter();
        initEmoticonTabs();
        initImagePlugin();
    }

    private void initViews(View view) {
        this.extension = view.findViewById(R.id.rc_extension);
        this.containerLayout = extension.findViewById(R.id.rc_container_layout);
        this.editText = extension.findViewById(R.id.rc_edit_text);
        this.audioInputToggle = containerLayout.findViewById(R.id.rc_audio_input_toggle);
        this.voiceToggle = extension.findViewById(R.id.rc_voice_toggle);
        this.pictureToggle = view.findViewById(R.id.yh_rc_picture_toggle);
        // Picture, emoticon and send clicks all come back to this fragment's onClick through a
        // ClickDelegate.
        this.pictureToggle.setOnClickListener(new ClickDelegate(this));
        this.emoticonToggle = view.findViewById(R.id.yh_rc_emoticon_toggle);
        this.emoticonToggle.setOnClickListener(new ClickDelegate(this));
        this.sendToggle = view.findViewById(R.id.yh_rc_send_toggle);
        this.sendToggleText = view.findViewById(R.id.yh_rc_send_toggle_text);
        this.sendToggle.setOnClickListener(new ClickDelegate(this));
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // Any non-idle scroll state, whether touch scrolling or a fling, closes the emoticon
        // panel.
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            hideEmoticonTabs();
        }
    }

    @Override
    public void onClick(View view) {
        if (TextUtils.isEmpty(targetId)) {
            return;
        }
        switch (view.getId()) {
            case R.id.yh_rc_picture_toggle:
                // The plugin opens only when the permission check returns true. imagePlugin stays
                // null when the first plugin module was not an ImagePlugin.
                if (imagePlugin != null && PermissionCheckUtil.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"})) {
                    imagePlugin.onClick(this, extension);
                }

                break;
            case R.id.yh_rc_send_toggle:
                // The text is captured before the field is emptied. Emptying it fires
                // onTextChanged with an empty sequence, which disables the send button again.
                String text = editText.getText().toString();
                editText.getText().clear();
                editText.setText("");
                onSendToggleClick(view, text);
                break;
            case R.id.yh_rc_emoticon_toggle:
                // GONE means the bar is already in text mode. Otherwise it is in voice mode and
                // must switch first.
                if (audioInputToggle.getVisibility() == View.GONE) {
                    toggleEmoticonTabs();
                } else {
                    // 先切回文字输入，再打开表情面板
                    voiceToggle.performClick();
                    // Defers the toggle by 10 ms so it runs after the voice-to-text switch
                    // triggered by the click.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toggleEmoticonTabs();
                        }
                    }, 10);
                }
                break;
        }
    }

    /**
     * Hides the panel without changing focus or the keyboard. It needs emoticonTabAdapter, which
     * initConversation creates.
     */
    private void hideEmoticonTabs() {
        emoticonTabAdapter.setVisibility(View.GONE);
    }


    /**
     * If the panel is visible, it is hidden and the edit text loses focus. If it is hidden, it is
     * shown, the container is marked selected, and the edit text takes focus while the keyboard is
     * dismissed so the panel takes its place.
     */
    private void toggleEmoticonTabs() {
        if (emoticonTabAdapter.isInitialized()) {
            if (emoticonTabAdapter.getVisibility() == View.VISIBLE) {
                emoticonTabAdapter.setVisibility(View.GONE);
                editText.clearFocus();
            } else {
                emoticonTabAdapter.setVisibility(View.VISIBLE);
                containerLayout.setSelected(true);
                editText.requestFocus();
                hideSoftInput();
            }
        } else {
            // The first open binds the adapter to the extension view before showing it.
            emoticonTabAdapter.bindView(extension);
            emoticonTabAdapter.setVisibility(View.VISIBLE);
            containerLayout.setSelected(true);
            editText.requestFocus();
            hideSoftInput();
        }
    }

    private void initEmoticonTabs() {
        for (IExtensionModule extensionModule : extensionModules) {
            List<IEmoticonTab> emoticonTabs = extensionModule.getEmoticonTabs();
            // Each module's tabs are registered under that module's canonical class name.
            emoticonTabAdapter.initTabs(emoticonTabs, extensionModule.getClass().getCanonicalName());
        }
    }

    private void initImagePlugin() {
        List<IPluginModule> pluginModules = extension.getPluginModules();
        // With a null or empty list, imagePlugin stays null and the picture button does nothing.
        if (pluginModules == null || pluginModules.size() == 0) {
            return;
        }
        try {
            // Only the first plugin module is considered. A different type throws
            // ClassCastException, which is caught and leaves imagePlugin null.
            ImagePlugin plugin = (ImagePlugin) pluginModules.get(0);
            imagePlugin = plugin;
        } catch (Exception e) {
            // 第一个插件不是图片插件时不设置
        }
    }

    private void hideSoftInput() {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow
                (editText.getWindowToken(), 0);
    }

    @Override
    public void onEditTextClick(EditText editText) {
        hideEmoticonTabs();
    }

    @Override
    public void onSwitchToggleClick(View v, ViewGroup inputLayout) {
        super.onSwitchToggleClick(v, inputLayout);
        // Hides the panel after the base class has switched between text and voice input.
        hideEmoticonTabs();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
        // The send button is clickable only while there is text. For example, typing "a" enables
        // it and deleting that character disables it.
        if (s == null || s.length() == 0) {
            sendToggle.setClickable(false);
            sendToggleText.setEnabled(false);
        } else {
            sendToggle.setClickable(true);
            sendToggleText.setEnabled(true);
        }
    }

    @Override
    public void onSendToggleClick(View v, String text) {
        // This null-check-then-delegate pattern is repeated by the three overrides below.
        if (null == inputListener || !inputListener.onSendToggle(v, text)) {
            super.onSendToggleClick(v, text);
        }
    }

    @Override
    public void onImageResult(LinkedHashMap<String, Integer> checkedList, boolean which) {
        // The boolean is passed on unchanged as the listener's origin flag.
        if (null == inputListener || !inputListener.onImagesSelected(checkedList, which)) {
            super.onImageResult(checkedList, which);
        }
    }

    @Override
    public void onVoiceInputToggleTouch(View v, MotionEvent event) {
        if (null == inputListener || !inputListener.onVoiceInputTouch(v, event))
            super.onVoiceInputToggleTouch(v, event);
    }

    @Override
    public void onResendItemClick(Message message) {
        if (null == inputListener || !inputListener.onResend(message))
            super.onResendItemClick(message);
    }


}
