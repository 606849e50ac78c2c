/**
 * Each call to create builds and returns a new DefaultService, typed as Service.
 */
public final class ServiceFactory{
    private static ServiceFactory instance = new ServiceFactory();

    public static Service create(){
        Service ret = new DefaultService();
        return ret;
    }
}
