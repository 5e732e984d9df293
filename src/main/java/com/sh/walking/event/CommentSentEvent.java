/*
 * Empty class; instances carry no data, only their type.
 */
package com.sh.walking.event;

public class CommentSentEvent {
}
