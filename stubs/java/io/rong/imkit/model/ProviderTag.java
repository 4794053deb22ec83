// Stand-in for the RongCloud IM SDK class io.rong.imkit.model.ProviderTag (no network; in-memory chat).
package io.rong.imkit.model;

import io.rong.imlib.model.MessageContent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a message item provider with the content type it draws. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProviderTag {
    Class<? extends MessageContent> messageContent();

    /** Shows "已读" under own messages the other side has read. */
    boolean showReadState() default false;

    /** Draws the item across the row, without portrait or name (notices). */
    boolean centerInHorizontal() default false;
}
