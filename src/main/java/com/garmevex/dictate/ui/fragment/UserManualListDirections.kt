/*
 * Builds the action from the user manual list to the PDF viewer. It carries a file path and a file
 * name as String arguments.
 */
package com.garmevex.dictate.ui.fragment

import android.os.Bundle
import androidx.navigation.NavDirections
import com.garmevex.dictate.R

public class UserManualListDirections {
  private data class PdfViewerAction(
    private val PDFFilePath: String,
    private val PDFFilename: String,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_user_manual_list_to_pdf_viewer

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // The keys match the parameter names exactly, including the uppercase PDF prefix, so the
        // viewer must read them with that casing.
        result.putString("PDFFilePath", this.PDFFilePath)
        result.putString("PDFFilename", this.PDFFilename)
        return result
      }

    public override fun toString(): String =
        "ActionUserManualListToPdfViewer(PDFFilePath=" + this.PDFFilePath +
            ", PDFFilename=" + this.PDFFilename + ")"
  }

  public companion object {
    public fun pdfViewer(PDFFilePath: String, PDFFilename: String): NavDirections =
        PdfViewerAction(PDFFilePath, PDFFilename)
  }
}
