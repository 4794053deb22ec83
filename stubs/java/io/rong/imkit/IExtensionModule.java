// Stand-in for the RongCloud IM SDK class io.rong.imkit.IExtensionModule (no network; in-memory chat).
package io.rong.imkit;

import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.List;

/** Gives the input bar its plugins (per conversation type) and emoticon tabs. */
public interface IExtensionModule {
    List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType);

    List<IEmoticonTab> getEmoticonTabs();
}
