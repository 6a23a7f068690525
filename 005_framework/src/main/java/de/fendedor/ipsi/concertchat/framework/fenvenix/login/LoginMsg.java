package de.fendedor.ipsi.concertchat.framework.fenvenix.login;

import java.util.Map;

/**
 * A client logs in, as a registered user or as a guest under a nickname.
 */
public class LoginMsg extends RegistrationMsg
{

    private String password;

    private boolean anonymousLogin;

    private Map paramMap;

    /**
     * @param params further login parameters, e.g. "channelID"; not null
     */
    public LoginMsg(String loginHandle, String password, boolean anonymousLogin, Map params)
    {
        super(loginHandle);
        this.password = password;
        this.anonymousLogin = anonymousLogin;
        this.paramMap = params;
    }

    public String getPassword()
    {
        return password;
    }

    public boolean isAnonymousLogin()
    {
        return anonymousLogin;
    }

    public Map getParamMap()
    {
        return paramMap;
    }
}
