/*
 * Server-side message module that keeps each channel's awareness model current and gives clients
 * that channel's awareness map on request. For an incoming channel message whose container type is
 * awareness, it applies the carried operation to that channel's ServerAwarenessModel through
 * execute. An init request is answered with a response holding the current map, which is sent
 * back.
 */
package de.fendedor.ipsi.concertchat.model.server;

import de.fendedor.ipsi.chatblocks2.awareness.IAwarenessOperation;
import de.fendedor.ipsi.concertchat.framework.fenvenix.channel.AwarenessInitMsg;
import de.fendedor.ipsi.concertchat.framework.fenvenix.channel.AwarenessInitMsgResponse;
import de.fendedor.ipsi.concertchat.framework.fenvenix.channel.ChannelMessage;
import de.fendedor.ipsi.concertchat.framework.awareness.AwarenessMap;
import de.fendedor.ipsi.concertchat.model.server.awareness.ServerAwarenessModel;
import de.fendedor.ipsi.concertchat.persistency.MessageContainer;
import de.fraunhofer.ipsi.agilo.common.message.IMessage;
import de.fraunhofer.ipsi.agilo.common.message.filter.IMessageFilter;
import de.fraunhofer.ipsi.agilo.common.message.filter.MessageTypeFilter;
import de.fraunhofer.ipsi.agilo.common.message.filter.OrFilter;
import de.fraunhofer.ipsi.agilo.server.module.AbstractMessageModule;

public class ServerAwarenessModule extends AbstractMessageModule {


	/**
	 * Only ChannelMessage and AwarenessInitMsg pass this filter.
	 */
	protected IMessageFilter createMessageFilter() {
		return new OrFilter(
				new MessageTypeFilter(ChannelMessage.class),
				new MessageTypeFilter(AwarenessInitMsg.class)
		);
	}

	
	/**
	 * Executes received awareness operations and answers awareness init requests.
	 * @param message
	 */
	public void messageReceived(final IMessage message) {
		if (message instanceof ChannelMessage) {
			ChannelMessage channelMessage = (ChannelMessage) message;
			MessageContainer container = channelMessage.getContainer();
			
			// Channel messages of other container types pass the filter but are ignored here. For
			// an awareness container, the payload must be an IAwarenessOperation, or the cast
			// throws.
			if (container.getType().equals("awareness")) {
				final IAwarenessOperation operation = (IAwarenessOperation) container.getMessage();
				String channelID = container.getChannelID();

				execute(channelID, operation);
			}

		} else if (message instanceof AwarenessInitMsg) {
			AwarenessInitMsg initMsg = (AwarenessInitMsg) message;
			String channelID = initMsg.getChannelID();
			ServerAwarenessModel awarenessModel = ServerAwarenessModel.getModel(channelID);
			AwarenessMap map = awarenessModel.getAwarenessMap();
			AwarenessInitMsgResponse response = new AwarenessInitMsgResponse(channelID, map);
			
			// The response carries the request's connection ID, which ties it to the connection
			// that asked.
			response.setConnectionID(initMsg.getConnectionID());
			sendBack(response);
		}
	}


	/**
	 * Public and static, so operations can also be applied without a message. The operation
	 * changes the model first, and then the model's current map is passed back to the model's own
	 * set method.
	 */
	public static void execute(String channelID, final IAwarenessOperation operation) {
		ServerAwarenessModel mapObject = ServerAwarenessModel.getModel(channelID);
		
		operation.execute(mapObject);
		mapObject.set(mapObject.getAwarenessMap());
	}

}
