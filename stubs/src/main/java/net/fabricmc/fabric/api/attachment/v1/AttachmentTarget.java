// Stand-in for Fabric API: attachment/v1/AttachmentTarget (data attachments on entities).
package net.fabricmc.fabric.api.attachment.v1;

public interface AttachmentTarget {

    <A> A getAttached(AttachmentType<A> type);

    /** Sets the value (null removes it) and returns the previous one. */
    <A> A setAttached(AttachmentType<A> type, A value);

    default <A> A removeAttached(AttachmentType<A> type) {
        return setAttached(type, null);
    }
}
