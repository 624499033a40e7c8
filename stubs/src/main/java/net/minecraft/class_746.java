// Stand-in for Minecraft 1.21.1: client/network/ClientPlayerEntity (class_746).
package net.minecraft;

/**
 * The client's own player. The server moves players here (commands, teleports), so the client
 * player follows its server-side player's position and look each tick instead of sending moves.
 */
public class class_746 extends class_1657 {

    private final class_310 client;
    public final class_634 networkHandler;

    public class_746(class_310 client, class_638 world, class_634 networkHandler) {
        super(world, networkHandler.serverPlayer().method_5667(), networkHandler.serverPlayer().getNameString());
        this.client = client;
        this.networkHandler = networkHandler;
        followServer();
    }

    /** One client tick: ages and takes the server player's place and look. */
    public void tickStandIn() {
        field_6012++;
        followServer();
    }

    private void followServer() {
        class_3222 server = networkHandler.serverPlayer();
        method_5808(server.method_23317(), server.method_23318(), server.method_23321(), server.method_36454(), server.method_36455());
    }

    /** closeHandledScreen: tells the server, then closes the screen here. */
    @Override
    public void method_7346() {
        networkHandler.sendCloseScreen(field_7512.field_7763);
        closeScreenFromServer();
    }

    /** closeScreen: the screen closes on the client only; the screen's removed() closes its handler. */
    public void closeScreenFromServer() {
        field_7512 = playerScreenHandler;
        client.method_1507(null);
    }
}
