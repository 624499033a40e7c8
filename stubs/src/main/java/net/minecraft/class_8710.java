// Stand-in for Minecraft 1.21.1: network/packet/CustomPayload (class_8710).
package net.minecraft;

/** A mod packet: carries its id; its codec is registered with PayloadTypeRegistry. */
public interface class_8710 {

    class_9154<? extends class_8710> method_56479();

    /** CustomPayload.Id: the payload's channel name. */
    record class_9154<T extends class_8710>(class_2960 id) {
    }

    /** CustomPayload.Type: an id with the codec for it. */
    record class_9155<B, T extends class_8710>(class_9154<T> id, class_9139<B, T> codec) {
    }
}
