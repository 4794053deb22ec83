// Stand-in for the RongCloud IM SDK class io.rong.imkit.widget.provider.CustomerServiceConversationProvider (no network; in-memory chat).
package io.rong.imkit.widget.provider;

import io.rong.imkit.model.ConversationProviderTag;

/** Customer-service rows; drawn like private-chat rows, titled by the service's user info. */
@ConversationProviderTag(conversationType = "customer_service", portraitPosition = 1)
public class CustomerServiceConversationProvider extends PrivateConversationProvider {
}
