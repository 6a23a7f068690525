package de.fendedor.ipsi.replication.client;

import de.fraunhofer.ipsi.agilo.client.module.AbstractClientModule;
import de.fraunhofer.ipsi.agilo.common.message.filter.Filters;
import de.fraunhofer.ipsi.agilo.common.message.filter.IMessageFilter;

/**
 * The client side of the replication of shared objects. The server pushes no
 * replication messages, so this module takes none.
 */
public class ReplicationModule extends AbstractClientModule
{

    protected IMessageFilter createMessageFilter()
    {
        return Filters.NONE_FILTER;
    }
}
