// Stand-in for the RongCloud IM SDK class io.rong.imkit.RongExtension (no network; in-memory chat).
package io.rong.imkit;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.pelderix.meetoftuhao.R;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * The input bar under a conversation (layout rc_ext_extension_bar): text box, voice/text switch,
 * hold-to-talk button. Its events go to the conversation fragment it is attached to.
 */
public class RongExtension extends LinearLayout {
    private ConversationFragment fragment;
    private final List<IPluginModule> plugins = new ArrayList<>();
    private EditText editText;

    public RongExtension(Context context) {
        super(context);
        init();
    }

    public RongExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.rc_ext_extension_bar, this, true);
        final ViewGroup container = (ViewGroup) findViewById(R.id.rc_container_layout);
        editText = (EditText) findViewById(R.id.rc_edit_text);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (fragment != null) fragment.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editText.setOnClickListener(v -> {
            if (fragment != null) fragment.onEditTextClick(editText);
        });
        findViewById(R.id.rc_voice_toggle).setOnClickListener(v -> {
            if (fragment != null) fragment.onSwitchToggleClick(v, container);
        });
        findViewById(R.id.rc_audio_input_toggle).setOnTouchListener((v, event) -> {
            if (fragment != null) fragment.onVoiceInputToggleTouch(v, event);
            return true;
        });
    }

    /** Attaches the bar to its conversation; the plugins of the registered modules are made once here. */
    public void setConversation(ConversationFragment fragment, Conversation.ConversationType type) {
        this.fragment = fragment;
        plugins.clear();
        if (type == null) {
            return;
        }
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            List<IPluginModule> list = module.getPluginModules(type);
            if (list != null) plugins.addAll(list);
        }
    }

    public List<IPluginModule> getPluginModules() {
        return plugins;
    }

    public EditText getInputEditText() {
        return editText;
    }
}
