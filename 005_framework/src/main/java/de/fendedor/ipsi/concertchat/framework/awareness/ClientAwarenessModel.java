/*
 * Wraps an AwarenessMap with listener notification and a link to the session's channel.
 * sendAwarenessOperation changes nothing locally: it wraps the operation in a MessageContainer of
 * type "awareness" with a new ID and sends it on the channel. When such a message arrives, the
 * listener installed by init executes the operation against this model. Each mutator changes the
 * map and then notifies every IAwarenessListener, so listeners read the new state. Arriving
 * operations take effect only after init; until then the model answers from an empty map of its
 * own.
 */
package de.fendedor.ipsi.concertchat.framework.awareness;

import de.fendedor.ipsi.chatblocks2.awareness.IAwarenessInfo;
import de.fendedor.ipsi.chatblocks2.awareness.IAwarenessListener;
import de.fendedor.ipsi.chatblocks2.awareness.IAwarenessModel;
import de.fendedor.ipsi.chatblocks2.awareness.IAwarenessOperation;
import de.fendedor.ipsi.concertchat.framework.ChannelListener;
import de.fendedor.ipsi.concertchat.framework.IPersistentChannel;
import de.fendedor.ipsi.concertchat.framework.MessageEvent;
import de.fendedor.ipsi.concertchat.persistency.MessageContainer;
import de.fendedor.ipsi.user.IUser;
import de.fraunhofer.ipsi.agilo.common.util.IDGenerator;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The awareness model of a session on the client. Operations go out through
 * the session's channel as messages of type "awareness"; those arriving on the
 * channel are executed here.
 */
public class ClientAwarenessModel implements IAwarenessModel
{

    private IPersistentChannel channel;

    private AwarenessMap map = new AwarenessMap();

    private ArrayList listeners = new ArrayList();

    public ClientAwarenessModel(IPersistentChannel channel)
    {
        this.channel = channel;
    }

    /**
     * Starts from the given map and executes the awareness operations received
     * on the channel from now on.
     */
    public void init(AwarenessMap awarenessMap, IUser user)
    {
        // The given map is used as is, so the model and the caller share the same object.
        this.map = awarenessMap;
        // Each call registers one more listener, and each registered listener executes every
        // arriving operation.
        channel.addChannelListener(new ChannelListener()
        {
            public void messageReceived(MessageEvent e)
            {
                MessageContainer container = e.getContainer();
                // Messages of other types on the same channel are ignored; putting the constant
                // first also handles a null type.
                if ("awareness".equals(container.getType()))
                {
                    ((IAwarenessOperation) container.getMessage()).execute(ClientAwarenessModel.this);
                }
            }
        });
        // Listeners are told once, so views show the starting map.
        fireAwarenessChanged();
    }

    public void addAwarenessListener(IAwarenessListener awarenessListener)
    {
        listeners.add(awarenessListener);
    }

    public void removeAwarenessListener(IAwarenessListener awarenessListener)
    {
        listeners.remove(awarenessListener);
    }

    protected void fireAwarenessChanged()
    {
        // Iterating over a snapshot lets a listener remove itself during notification.
        Object[] all = listeners.toArray();
        for (int i = 0; i < all.length; i++)
        {
            ((IAwarenessListener) all[i]).awarenessChanged(this);
        }
    }

    public void sendAwarenessOperation(IAwarenessOperation awarenessOperation)
    {
        // The model changes only when the channel delivers the message back. For example, a
        // LocalChannel fires it to its listeners inside send, so the operation has already been
        // executed when this call returns.
        channel.send(new MessageContainer(channel.getChannelID(), "awareness", IDGenerator.newID(),
                awarenessOperation));
    }

    public void clear()
    {
        map.clear();
        fireAwarenessChanged();
    }

    public void add(IAwarenessInfo awarenessInfo)
    {
        map.add(awarenessInfo);
        fireAwarenessChanged();
    }

    public void remove(IAwarenessInfo awarenessInfo)
    {
        map.remove(awarenessInfo);
        fireAwarenessChanged();
    }

    public void removeUserInfos(Object userID)
    {
        map.removeUserInfos(userID);
        fireAwarenessChanged();
    }

    public void removeUserInfos(IUser user)
    {
        map.removeUserInfos(user);
        fireAwarenessChanged();
    }

    public void removeObjectInfos(Object objectID)
    {
        map.removeObjectInfos(objectID);
        fireAwarenessChanged();
    }

    public Collection getInfosForUser(IUser user)
    {
        // The result is a fresh list and is not updated by later changes.
        return map.getInfosForUser(user);
    }

    public Collection getInfosForType(String infoType)
    {
        return map.getInfosForType(infoType);
    }

    public Collection getInfosForObject(Object objectID)
    {
        return map.getInfosForObject(objectID);
    }
}
