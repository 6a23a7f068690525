package de.fendedor.ipsi.chatblocks2.awareness;

import de.fendedor.ipsi.user.IUser;

import java.util.Collection;

/**
 * The awareness infos of a channel.
 */
public interface IAwarenessModel
{

    public void addAwarenessListener(IAwarenessListener awarenessListener);

    public void removeAwarenessListener(IAwarenessListener awarenessListener);

    public void clear();

    /**
     * Sends the operation to the channel; the models of all members execute it.
     */
    public void sendAwarenessOperation(IAwarenessOperation awarenessOperation);

    public void add(IAwarenessInfo awarenessInfo);

    public void remove(IAwarenessInfo awarenessInfo);

    public void removeUserInfos(Object userID);

    public void removeUserInfos(IUser user);

    public void removeObjectInfos(Object objectID);

    public Collection getInfosForUser(IUser user);

    public Collection getInfosForType(String infoType);

    public Collection getInfosForObject(Object objectID);
}
