// Stands in for the maker's inbox library (not served): the count of unread chat messages changed.
package com.mingle.inbox.model.eventbus;

public class InboxUnreadMessagesCountChangedEvent {
}
