package telbelix.com;

/**
 * Configuración de la conexión y de la apariencia del programa.
 * Se guarda con XStream en config.xml (o en Settings/Source/nombre.xml):
 * los nombres de los campos son los nombres de los elementos del archivo.
 */
public class Configuracion {

    // servidor de la base de datos: nombre o nombre:puerto
    private String server;
    // nombre de la base de datos
    private String dataBase;
    // usuario y clave de la base de datos, codificados con GenCod
    private String user;
    private String pass;
    // versión del programa que usó esta configuración por última vez
    private String version;
    // clase del skin de Substance
    private String skin;
    // carpeta de los libros e informes
    private String reportesPath;
    private int update;

    public Configuracion() {
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getDataBase() {
        return dataBase;
    }

    public void setDataBase(String dataBase) {
        this.dataBase = dataBase;
    }

    public String getUser() {
        return user;
    }

    public String getPass() {
        return pass;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSkin() {
        return skin;
    }

    public void setSkin(String skin) {
        this.skin = skin;
    }

    public void setReportesPath(String reportesPath) {
        this.reportesPath = reportesPath;
    }

    public void setUpdate(int update) {
        this.update = update;
    }
}
