package de.fendedor.ipsi.framework.user.client;

import de.fraunhofer.ipsi.agilo.client.module.AbstractClientModule;
import de.fraunhofer.ipsi.agilo.common.message.filter.Filters;
import de.fraunhofer.ipsi.agilo.common.message.filter.IMessageFilter;

/**
 * The client plug-in "userFactoryModule". Users reach the client inside the
 * login answer and are made by UserFactory; the server sends no user messages,
 * so this module takes none.
 */
public class FenvenixClientUserFactory extends AbstractClientModule
{

    protected IMessageFilter createMessageFilter()
    {
        return Filters.NONE_FILTER;
    }
}
