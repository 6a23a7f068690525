package de.fendedor.ipsi.chatblocks2.awareness;

/**
 * Removes all awareness infos of a user, e.g. when the user left.
 */
public class DefaultRemoveUserOperation implements IAwarenessOperation
{

    private Object userID;

    public DefaultRemoveUserOperation(Object userID)
    {
        this.userID = userID;
    }

    public void execute(IAwarenessModel model)
    {
        model.removeUserInfos(userID);
    }
}
