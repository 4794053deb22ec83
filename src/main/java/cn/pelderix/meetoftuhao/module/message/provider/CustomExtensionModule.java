/*
 * Supplies the input bar's plugin list: one fresh image plugin for group, discussion and private
 * conversations, and an empty list for any other type. Emoticon tabs come unchanged from the
 * default module.
 */
package cn.pelderix.meetoftuhao.module.message.provider;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.ImagePlugin;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class CustomExtensionModule extends DefaultExtensionModule {

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        List<IPluginModule> pluginModules;
        pluginModules = new ArrayList<>();
        ImagePlugin imagePlugin = new ImagePlugin();
        // conversationType must be non-null, since equals is called on it.
        if (conversationType.equals(Conversation.ConversationType.GROUP)
                || conversationType.equals(Conversation.ConversationType.DISCUSSION)
                || conversationType.equals(Conversation.ConversationType.PRIVATE)
                ) {//只处理部分会话类型
            pluginModules.add(imagePlugin);
        }
        return pluginModules;
    }

    @Override
    public List<IEmoticonTab> getEmoticonTabs() {
        return super.getEmoticonTabs();
    }

}
