// Stand-in for the borescope device's SDK (com.jni, com.jnibean): the inputs of the PDF report builder (StorageDeviceCommand.pdfCreate3).
package com.jni.tool;

public class ToolCreatePdf3 {
    public String filepath;
    public String title;
    public String model;
    public String license;
    public String mileage;
    public String modelbox;
    public String licensebox;
    public String mileagebox;
    public String mileageendbox;
    public String beforebox;
    public String afterbox;
    public String messagebox;
    public String userbox;
    public String user;
    /** 0 schinese, 1 tchinese, 2 english, 3 german, 4 japanese, 5 french, 6 spanish, 7 korean, 8 italian, 9 russian. */
    public int lgetype;
    /** Path of the remark picture. */
    public String message;
    public String headerfile;
    public String footerfile;
    public String logofile;
    public String pic1;
    public String pic2;
    public String pic3;
    public String pic4;
    public String pic5;
    public String pic6;
    public String pic7;
    public String pic8;
}
