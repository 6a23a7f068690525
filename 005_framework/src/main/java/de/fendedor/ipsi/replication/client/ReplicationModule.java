package de.fendedor.ipsi.replication.client;

import de.fendedor.ipsi.concertchat.framework.session.SessionUserListMsg;
import de.fendedor.ipsi.replication.common.ObjectID;
import de.fraunhofer.ipsi.agilo.client.module.AbstractClientModule;
import de.fraunhofer.ipsi.agilo.common.message.IMessage;
import de.fraunhofer.ipsi.agilo.common.message.filter.IMessageFilter;
import de.fraunhofer.ipsi.agilo.common.message.filter.MessageTypeFilter;

import java.util.HashMap;
import java.util.Iterator;

import javax.swing.DefaultListModel;

/**
 * The client side of the replication of shared objects. The server sends the
 * users of a session's SessionUserList whenever it changes; this module refills
 * the list model kept under the list's ObjectID.
 */
public class ReplicationModule extends AbstractClientModule
{

    /** ObjectID of a SessionUserList -> DefaultListModel of the login handles of its users */
    private static final HashMap listModels = new HashMap();

    /**
     * The login handles of the users in the SessionUserList with this ID, kept
     * current as the server sends the list.
     */
    public static DefaultListModel getListModel(ObjectID id)
    {
        synchronized (listModels)
        {
            DefaultListModel model = (DefaultListModel) listModels.get(id);
            if (model == null)
            {
                model = new DefaultListModel();
                listModels.put(id, model);
            }
            return model;
        }
    }

    protected IMessageFilter createMessageFilter()
    {
        return new MessageTypeFilter(SessionUserListMsg.class);
    }

    public void messageReceived(IMessage message)
    {
        SessionUserListMsg replica = (SessionUserListMsg) message;
        DefaultListModel model = getListModel(replica.getObjectID());
        model.clear();
        for (Iterator i = replica.getLoginHandles().iterator(); i.hasNext();)
            model.addElement(i.next());
    }
}
