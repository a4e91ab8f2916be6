// Stand-in for Forge's SimpleChannel: a message sent to a player is encoded to bytes with its index,
// decoded again, recorded on the player's connection, and handed to its consumer when the player
// plays on this process's client.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private record Message<M>(int index, Function<FriendlyByteBuf, M> decoder, BiConsumer<M, FriendlyByteBuf> encoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {}

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    /**
     * The direction argument is ignored here. Forge drops a message that arrives on a side its
     * direction does not name.
     */
    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int index, NetworkDirection direction) {
        return new MessageBuilder<>(type, index);
    }

    public void send(PacketDistributor.PacketTarget target, Object message) {
        Message<?> m = byType.get(message.getClass());
        if (m == null) throw new IllegalArgumentException("Unregistered message on " + name + ": " + message.getClass());
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.m_130130_(m.index());
        encode(m, message, buf);
        ServerGamePacketListenerImpl connection = target.player().f_8906_;
        if (connection != null) receive(buf, connection);
    }

    @SuppressWarnings("unchecked")
    private static <M> void encode(Message<M> m, Object message, FriendlyByteBuf buf) {
        m.encoder().accept((M) message, buf);
    }

    private <M> void receive(FriendlyByteBuf buf, ServerGamePacketListenerImpl connection) {
        @SuppressWarnings("unchecked")
        Message<M> m = (Message<M>) byIndex.get(buf.m_130242_());
        M message = m.decoder().apply(buf);
        connection.received.add(message);
        if (connection.local) {
            NetworkEvent.Context context = new NetworkEvent.Context();
            m.consumer().accept(message, () -> context);
        }
    }

    public class MessageBuilder<M> {
        private final Class<M> type;
        private final int index;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(Class<M> type, int index) {
            this.type = type;
            this.index = index;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        /**
         * Forge wraps this consumer so that it runs through enqueueWork and marks the packet
         * handled. Here the consumer is stored unwrapped and called directly on receipt.
         */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
            this.consumer = consumer;
            return this;
        }

        public void add() {
            Message<M> m = new Message<>(index, decoder, encoder, consumer);
            byType.put(type, m);
            byIndex.put(index, m);
        }
    }
}
