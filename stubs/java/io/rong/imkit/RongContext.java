// Stand-in for the RongCloud IM SDK class io.rong.imkit.RongContext (no network; in-memory chat).
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.Spannable;
import android.text.SpannableString;

import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.PrivateConversationProvider;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

/** The chat kit's context: the item providers by content and conversation type, and the user-info cache. */
public class RongContext extends ContextWrapper {
    private static RongContext instance;
    private final Map<Class<?>, IContainerItemProvider.MessageProvider> messageTemplates = new HashMap<>();
    private final Map<String, IContainerItemProvider.ConversationProvider> conversationTemplates = new HashMap<>();
    private final Map<String, UserInfo> userInfoCache = new HashMap<>();
    private RongIM.UserInfoProvider userInfoProvider;
    private boolean cacheUserInfo;

    private RongContext(Context base) {
        super(base);
    }

    static void init(Context context) {
        instance = new RongContext(context);
    }

    public static RongContext getInstance() {
        return instance;
    }

    public void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(provider.getClass().getName() + " has no ProviderTag");
        }
        messageTemplates.put(tag.messageContent(), provider);
    }

    public IContainerItemProvider.MessageProvider getMessageTemplate(Class<? extends MessageContent> type) {
        return messageTemplates.get(type);
    }

    public void registerConversationTemplate(IContainerItemProvider.ConversationProvider provider) {
        ConversationProviderTag tag = provider.getClass().getAnnotation(ConversationProviderTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(provider.getClass().getName() + " has no ConversationProviderTag");
        }
        conversationTemplates.put(tag.conversationType(), provider);
    }

    /** The row provider of a conversation type (ConversationType.getName()); private-chat rows for other types. */
    public IContainerItemProvider.ConversationProvider getConversationTemplate(String conversationType) {
        IContainerItemProvider.ConversationProvider provider = conversationTemplates.get(conversationType);
        if (provider == null) {
            provider = conversationTemplates.get("private");
        }
        return provider != null ? provider : new PrivateConversationProvider();
    }

    /** The summary the content's provider gives, or the content's plain text. */
    @SuppressWarnings("unchecked")
    public Spannable getContentSummary(MessageContent content) {
        if (content == null) return null;
        IContainerItemProvider.MessageProvider provider = messageTemplates.get(content.getClass());
        Spannable summary = provider == null ? null : provider.getContentSummary(this, content);
        return summary != null ? summary : new SpannableString(content.toString());
    }

    void setUserInfoProvider(RongIM.UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
        cacheUserInfo = isCacheUserInfo;
    }

    /** The user's info from the cache, else from the app's UserInfoProvider; null when unknown. */
    public UserInfo getUserInfoFromCache(String userId) {
        if (userId == null) return null;
        UserInfo info = userInfoCache.get(userId);
        if (info == null && userInfoProvider != null) {
            info = userInfoProvider.getUserInfo(userId);
            if (info != null && cacheUserInfo) {
                userInfoCache.put(userId, info);
            }
        }
        return info;
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        if (userInfo != null && userInfo.getUserId() != null) {
            userInfoCache.put(userInfo.getUserId(), userInfo);
        }
    }
}
