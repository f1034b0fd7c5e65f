<h3>Política de privacidad</h3>
<p>La aplicación guarda sus listas y favoritos solo en el teléfono.</p>
<p>Las estadísticas de uso son anónimas.</p>
