/*
 * Collects reports into one ordered list and writes them out as a single PDF, either to an HTTP
 * response or to a file. A report is either a compiled JasperReport filled against dbAction's
 * connection, or raw PDF bytes. While the list holds only filled reports, JRPdfExporter exports
 * the whole list in one call. Once any PDF input is added, output switches to the private
 * print(OutputStream), which turns each filled report into PDF in memory and copies every page of
 * every entry through iText. Template paths are rebuilt with forward slashes and, unless they
 * start with a drive, placed under dbAction.getCurrentPath().
 */
package belvorix.entity;

import belvorix.handlerProcess.PrintReport;
import belvorix.handlerProcess.ReportEvent;
import belvorix.handlerProcess.ReportList;
import belvorix.util.RuntimeExceptionHandler;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.util.JRLoader;

/**
 * 使用JRPdfExporter 输出PDF报表
 * reportlist 中存放 JasperPrint 或 PDF 输入流
 */
public class JasperReportPDF implements PrintReport, ReportList {
    /**
     * Holds JasperPrint and InputStream entries in the order they were added; it is created by the
     * first addTemplate, so it stays null until then and getListCount returns 0.
     */
    private List<Object> reportlist;
    private DBAction dbAction;
    private ReportEvent reportEvent = null;
    /**
     * Set by either PDF overload and never reset; once true, both outputs go through the
     * page-merging print(OutputStream) instead of a direct list export.
     */
    private boolean hasPDFfile = false;

    public JasperReportPDF(DBAction dbAction) {
        this.dbAction = dbAction;
    }

    /**
     * Splits on both '/' and '\\', so "a\\b/c.jasper" gives ["a","b","c.jasper"].
     */
    private String[] splitPath(String path) {
        Pattern p = Pattern.compile("[/\\\\]");
        return p.split(path);
    }

    /**
     * 合成目录地址,这里为了方便windows与linux同时开发,路径恒用/ 在本函数转换
     *
     * @param paths 按路径分隔符拆分后的各项
     * @param lostLast 是否去掉数组中的最后项(如文件名)
     * @return 合成后的路径
     */
    private String mergePath(String[] paths, boolean lostLast) {
        // An empty array, as split returns for a path made only of separators, yields "".
        if (paths.length >= 1) {
            StringBuffer sb = new StringBuffer();
            // windows 下的盘符加路径 c:/item
            if (!paths[0].endsWith(":")) {
                // 非盘符开头时加上当前路径
                sb.append(dbAction.getCurrentPath());
            }
            // Each kept element is followed by '/', so a non-empty result always ends in a slash;
            // lostLast drops the final element, normally the file name.
            for (int i = 0; i < paths.length; i++) {
                if (!lostLast) {
                    sb.append(paths[i]).append("/");
                } else {
                    if (i != paths.length - 1) {
                        sb.append(paths[i]).append("/");
                    }
                }
            }
            return sb.toString();
        } else {
            return "";
        }
    }

    /**
     * 按模板填充报表,生成的jasperPrint加入reportlist
     * 具体报表如何设计请参照jasperreport的文档
     *
     * @param TemplateKey
     * @param params
     */
    @Override
    public void addTemplate(String TemplateKey, Map<String, Object> params) {
        FileInputStream is = null;
        try {
            // Replacing null lets SUBREPORT_DIR be stored; a map passed in by the caller is
            // changed in place.
            if (params == null) {
                params = new HashMap<String, Object>();
            }

            String[] paths = splitPath(TemplateKey);
            /**
             * 由于在.jrxml文件中,引入子项目地址是用/ ,本引擎在addTemplate(key,params)的时候,会将
             * “文件名除外”的路径同时加入到params中 以便能正常运行
             */
            String templatePath = mergePath(paths, true);
            // The template's directory, ending in '/', lets the report build subreport paths from
            // it; any value the caller set under this key is overwritten.
            params.put("SUBREPORT_DIR", templatePath);
            // IMAGE must hold a String path; it is rebuilt the same way as the template path, so
            // it resolves under the current path.
            if (params.containsKey("IMAGE")) {
                // IMAGE //res/iup/images/logo.jpg
                String imgdir = (String) params.get("IMAGE");
                String[] imgpaths = splitPath(imgdir);
                String imgPath = mergePath(imgpaths, false);
                params.put("IMAGE", imgPath);
            }
            is = new FileInputStream(mergePath(paths, false));
            // The file must contain a serialized JasperReport, or the cast fails; every failure
            // here is rethrown wrapped in RuntimeExceptionHandler.
            JasperReport jasperReport = (JasperReport) JRLoader.loadObject(is);
            // The report is fully filled here using dbAction's connection, so printing later does
            // not use that connection.
            JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, params, dbAction.getConnection());
            if (reportlist == null) {
                reportlist = new ArrayList<Object>();
            }
            // The fill happens before this point, so a template that fails to load or fill adds
            // nothing to the list.
            reportlist.add(jasperPrint);
        } catch (Exception ex) {
            throw new RuntimeExceptionHandler(ex);
        } finally {
            // The stream is closed whether or not loading succeeded; an exception from close is
            // thrown wrapped and replaces any exception from the try block.
            if (is != null) {
                try {
                    is.close();
                    is = null;
                } catch (IOException io) {
                    throw new RuntimeExceptionHandler(io);
                }
            }
        }
    }

    /**
     * 报表的主体还是PDF格式,模板直接用pdf格式,输出时用二进制方式输出
     *
     * @param PdfFile template file from pdfFile
     */
    @Override
    public void addTemplate(String PdfFile) {
        if (reportlist == null) {
            reportlist = new ArrayList<Object>();
        }
        try {
            // The whole file is read into memory so it is not kept open; a read failure is
            // rethrown wrapped and leaves hasPDFfile unchanged.
            reportlist.add(new ByteArrayInputStream(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(PdfFile))));//读入后不占用文件
        } catch (IOException e) {
            throw new RuntimeExceptionHandler(e);
        }
        hasPDFfile = true;
    }

    @Override
    public void addTemplate(byte[] PdfData) {
        // ByteArrayInputStream wraps the caller's array without copying it, so changes made to
        // PdfData before printing appear in the output.
        ByteArrayInputStream instream = new ByteArrayInputStream(PdfData);
        if (reportlist == null) {
            reportlist = new ArrayList<Object>();
        }
        reportlist.add(instream);
        hasPDFfile = true;
    }

    @Override
    public int getListCount() {
        if (reportlist == null) {
            return 0;
        } else {
            return reportlist.size();
        }
    }

    /**
     * 把打印的内容打印到网页上
     *
     * @param response HttpServletResponse
     */
    @Override
    public void printweb(HttpServletResponse response) {
        // With a null or empty list the response is left untouched and nothing is written.
        if (reportlist != null && reportlist.size() > 0) {
            ServletOutputStream output = null;
            try {
                // reset drops any buffered body and headers before the PDF headers are set.
                response.reset();
                response.setContentType("application/pdf");
                response.setHeader("Pragma", "No-cache");
                response.setHeader("Cache-Control", "no-cache");
                response.setDateHeader("Expires", 0L);
                response.setHeader("Connection", "close");
                response.setHeader("Content-Disposition",
                        "inline; filename=dy.pdf");
                output = response.getOutputStream();
                if (hasPDFfile) {
                    print(output);
                }else{
                JRPdfExporter exporter = new JRPdfExporter();
                // Every entry is a JasperPrint here, because only the key/params overload adds
                // entries while hasPDFfile is false.
                exporter.setParameter(JRExporterParameter.JASPER_PRINT_LIST,
                        this.reportlist);
                exporter.setParameter(JRExporterParameter.OUTPUT_STREAM,
                        output);
                exporter.exportReport();
                }
                output.flush();
            } catch (Exception ex) {
                throw new RuntimeExceptionHandler(ex);
            } finally {
                // Errors from close are only printed, so they cannot hide an exception from the
                // export.
                try {
                    if (output != null) {
                        output.close();
                        output = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 打印内容的实体过程,把reportlist中的各项逐页合并到一个PDF中
     *
     * @param pdfOutputStream
     * @throws DocumentException
     * @throws IOException
     * @throws JRException
     */
    private void print(OutputStream pdfOutputStream) throws DocumentException,
            IOException, JRException {

        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, pdfOutputStream);
        document.open();
        PdfContentByte cb = writer.getDirectContent();
        for (int i = 0; i < this.reportlist.size(); i++) {
            Object obj = this.reportlist.get(i);
            PdfReader reader = null;
            // PdfReader reads the stream to its end.
            if (obj instanceof InputStream) {
                reader = new PdfReader((InputStream) obj);
            } else {
                // JasperPrint 先导出为PDF再读入
                JRPdfExporter exporter = new JRPdfExporter();
                exporter.setParameter(JRExporterParameter.JASPER_PRINT, obj);
                ByteArrayOutputStream expStream = new ByteArrayOutputStream();
                exporter.setParameter(JRExporterParameter.OUTPUT_STREAM,
                        expStream);
                exporter.exportReport();
                ByteArrayInputStream instream = new ByteArrayInputStream(
                        expStream.toByteArray());
                expStream.close();
                reader = new PdfReader(instream);
            }
            // iText numbers pages from 1, so the counter is increased before each import; a
            // three-page entry imports pages 1, 2 and 3.
            int pageOfCurrentReaderPDF = 0;
            while (pageOfCurrentReaderPDF < reader.getNumberOfPages()) {
                document.newPage();
                pageOfCurrentReaderPDF++;
                PdfImportedPage page = writer.getImportedPage(reader,
                        pageOfCurrentReaderPDF);
                // Each imported page is drawn at the origin of a new page in the merged document.
                cb.addTemplate(page, 0, 0);
            }
            reader.close();
        }
        document.close();
    }

    /**
     * 把内容存入本地文件(可作预览或打印处理)
     *
     * @param targetPath String
     */
    @Override
    public void print(String targetPath) {
        // Nothing is written and no file is created when the list is null or empty.
        if (reportlist != null && reportlist.size() > 0) {
            if (hasPDFfile) {
                FileOutputStream output = null;
                try {
                    // Creates the target file or truncates an existing one.
                    output = new FileOutputStream(targetPath);
                    print(output);
                } catch (Exception e) {
                    throw new RuntimeExceptionHandler(e);
                } finally {
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {

                JRPdfExporter exporter = new JRPdfExporter();
                exporter.setParameter(JRExporterParameter.JASPER_PRINT_LIST,
                        this.reportlist);
                // The exporter opens and writes the target file itself.
                exporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME,
                        targetPath);
                try {
                    exporter.exportReport();
                } catch (Exception ex) {
                    throw new RuntimeExceptionHandler(ex);
                }
            }

        }
    }

    /**
     * Only stored and returned; none of this class's printing methods read it.
     */
    @Override
    public void setReportEvent(ReportEvent event) {
        this.reportEvent = event;
    }

    @Override
    public ReportEvent getReportEvent() {
        return this.reportEvent;
    }
}
