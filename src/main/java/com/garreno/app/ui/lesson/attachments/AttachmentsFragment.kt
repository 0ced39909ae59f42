/*
 * Lists a lesson's attachments and, for a downloaded lesson, swaps in the local file path stored
 * for each one. The lookup runs in a coroutine tied to the view lifecycle. The empty state, the
 * layout manager and the adapter are set only once the lookup finishes. Each row opens the PDF
 * reader with the lesson and the tapped attachment.
 */
package com.garreno.app.ui.lesson.attachments

import extensions.parcelable
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.garreno.app.R
import com.garreno.app.base.ListScreenFragment
import com.garreno.app.base.RowAdapter
import com.garreno.persistence.download.getDownloadedAttachmentsByLessonID
import com.garreno.persistence.model.DownloadItem
import com.garreno.persistence.model.Lesson
import kotlinx.coroutines.launch
import pdf.PdfReaderArgs

/**
 * A lesson's materials (argument "lesson"); with the lesson kept offline ("downloadItem") each
 * material kept with it opens from its file. A tap opens the material in the PDF reader.
 */
class AttachmentsFragment : ListScreenFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val lesson = arguments?.parcelable<Lesson>("lesson")
        val downloadItem = arguments?.parcelable<DownloadItem>("downloadItem")
        setupToolbar(binding.appBar.toolbar, "Materiais")
        viewLifecycleOwner.lifecycleScope.launch {
            // The database is read only when both downloadItem and a lesson id exist. Otherwise
            // the map is empty and every attachment keeps its own path.
            val kept = if (downloadItem != null && lesson?.id != null)
                // Entries are keyed by attachment id, and with duplicate ids the last stored entry
                // wins.
                getDownloadedAttachmentsByLessonID(requireContext(), lesson.id!!).associateBy { it.id } else emptyMap()
            // A kept entry with a null filePath falls back to the attachment's own path. For
            // example, attachment 3 with a stored path takes that path, while attachment 4 without
            // one keeps its own.
            val attachments = lesson?.attachments.orEmpty().map { it.copy(filePath = kept[it.id]?.filePath ?: it.filePath) }
            // A lesson with no attachments, or a missing lesson, shows only the empty message.
            binding.emptyLayout.root.isVisible = attachments.isEmpty()
            binding.emptyLayout.message.text = "Esta aula não tem materiais."
            binding.recycler.layoutManager = LinearLayoutManager(requireContext())
            // fileUrl is always the remote url, and any local path travels inside the attachment
            // itself.
            binding.recycler.adapter = RowAdapter(attachments, { it.name to null }) { attachment ->
                findNavController().navigate(
                    R.id.action_attachmentsFragment_to_pdfReaderFragment,
                    PdfReaderArgs(lesson = lesson, title = attachment.name, isAttachment = true, attachment = attachment, fileUrl = attachment.url).toBundle()
                )
            }
        }
    }
}
