/*
 * Sets up a Forge SimpleChannel carrying two server-to-client messages: Stamina, with chase-state
 * fields, and an empty Loop signal. register must run before send. Message ids are assigned in
 * registration order, so client and server must register in the same order. Handlers run on the
 * client main thread and reach client-only classes through DistExecutor, which keeps the server
 * from touching them.
 */
package com.example.toddfang.net;

import com.example.toddfang.client.ToddChaseClient;
import com.example.toddfang.client.ToddFear;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** Server-to-client channel with two messages; client-only handlers are reached through DistExecutor. */
public final class Net {
    private static final String VERSION = "5";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("toddfang", "main"),
            () -> VERSION, VERSION::equals, VERSION::equals);

    public record Stamina(float value, boolean chased, boolean exhausted,
                          int stumbleTicks, int variant, int seed) {
        void encode(FriendlyByteBuf b) {
            b.writeFloat(value); b.writeBoolean(chased); b.writeBoolean(exhausted);
            // decode must read the same fields in this exact order, with matching calls, or every
            // later field is misread.
            b.m_130130_(stumbleTicks); b.m_130130_(variant); b.writeInt(seed);
        }
        static Stamina decode(FriendlyByteBuf b) {
            return new Stamina(b.readFloat(), b.readBoolean(), b.readBoolean(),
                    b.m_130242_(), b.m_130242_(), b.readInt());
        }
    }

    /** Empty signal message; the client reacts through ToddFear.onLoop. */
    public record Loop() {
        void encode(FriendlyByteBuf b) {}
        static Loop decode(FriendlyByteBuf b) { return new Loop(); }
    }

    public static void register() {
        // Ids 0 and 1 follow call order, so reordering these registrations changes the wire ids.
        int i = 0;
        CHANNEL.messageBuilder(Stamina.class, i++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(Stamina::encode).decoder(Stamina::decode)
                .consumerMainThread((m, ctx) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                        () -> () -> ToddChaseClient.accept(m)))
                .add();
        CHANNEL.messageBuilder(Loop.class, i++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(Loop::encode).decoder(Loop::decode)
                .consumerMainThread((m, ctx) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                        () -> ToddFear::onLoop))
                .add();
    }

    public static void send(ServerPlayer sp, Object msg) {
        // Goes to this one player only.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), msg);
    }

    private Net() {}
}
