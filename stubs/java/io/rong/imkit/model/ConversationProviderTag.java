// Stand-in for the RongCloud IM SDK class io.rong.imkit.model.ConversationProviderTag (no network; in-memory chat).
package io.rong.imkit.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a conversation-list row provider with the conversation type it draws. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ConversationProviderTag {
    /** ConversationType.getName(), e.g. "private". */
    String conversationType();

    /** 1 portrait on the left, 2 on the right, 3 none. */
    int portraitPosition() default 1;
}
